/*
 * Robolectric test that fills a HistoricalTrendingChart with two four-point series, taps it at two
 * spots and checks the marker's time label and rows. In the stubbed Chart, a tap only records a
 * highlight of the nearest entry. The marker is filled from that highlight in drawMarkers during
 * the next draw, so each group of assertions follows chart.draw.
 */
package com.soldaro.virtualcointracking.widgets.custom_views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.soldaro.virtualcointracking.AgainstStubServer;
import com.soldaro.virtualcointracking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoricalTrendingChartTest extends AgainstStubServer {
    /** Entries carry the marker's data list: time, value, name, unit, colour, isMin, isMax. */
    private static TrendLineDataSet series(String name, float... values) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            Entry entry = new Entry(i, values[i]);
            entry.setData(new ArrayList<Object>(Arrays.asList("t" + i, String.valueOf(values[i]), name, "USD",
                    "#044478", false, i == values.length - 1)));
            entries.add(entry);
        }
        return new TrendLineDataSet(entries, null);
    }

    private static void tap(ViewGroup view, float x, float y) {
        // A press and a release at the same spot with no move between them. In the stubbed Chart,
        // only the release (or a move) picks the highlight.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapShowsEverySeriesAtTheNearestEntry() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HistoricalTrendingChart chart = new HistoricalTrendingChart(activity);
        HistoricalTrendingMarkerView marker = new HistoricalTrendingMarkerView(activity);
        chart.setMarker(marker);
        // Zero offsets make the content area the whole 300 by 200 view, so x values 0..3 span
        // 0..300 px.
        chart.setViewPortOffsets(0, 0, 0, 0);
        LineData data = new LineData();
        data.addDataSet(series("Market Cap", 10, 30, 20, 40));
        data.addDataSet(series("24h Vol", 1, 2, 3, 4));
        chart.setData(data);
        activity.setContentView(chart, new ViewGroup.LayoutParams(300, 200));
        chart.animateXY(1500, 1000);
        // Runs the paused main looper two seconds, past both animation lengths, so both phases
        // reach 1. Otherwise a phase below 1 would shift the entries' pixel positions and could
        // hide the marker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        TextView time = marker.findViewById(R.id.historical_trending_marker_time);
        LinearLayout rows = marker.findViewById(R.id.ln_layout_content);

        // x of the four entries: 0, 100, 200, 300 px; a tap at 130 is nearest the second
        tap(chart, 130, 20);
        chart.draw(canvas);
        assertEquals("t1", time.getText().toString());
        assertEquals(2, rows.getChildCount());
        assertEquals("Market Cap: 30.0 USD", rowText(rows, 0));
        assertEquals("24h Vol: 2.0 USD", rowText(rows, 1));

        // The nearest entry is the fourth, at 300 px: 10 px away, against 90 px for the third.
        tap(chart, 290, 150);
        chart.draw(canvas);
        assertEquals("t3", time.getText().toString());
        assertEquals("Market Cap: 40.0 USD (Max Value)", rowText(rows, 0));
    }

    private static String rowText(LinearLayout rows, int index) {
        // Joins the name and value TextViews with nothing between them, so the expected strings
        // include whatever separator and unit the marker writes.
        ViewGroup row = (ViewGroup) rows.getChildAt(index);
        return ((TextView) row.findViewById(R.id.historical_trending_marker_paramter_name)).getText().toString()
                + ((TextView) row.findViewById(R.id.historical_trending_marker_paramter_value)).getText().toString();
    }
}
