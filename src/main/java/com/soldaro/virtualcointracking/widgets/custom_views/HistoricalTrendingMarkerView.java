/*
 * A marker popup for an MPAndroidChart chart that shows a time header above one or more parameter
 * rows. refreshContent fills it with a single row from the highlighted entry, and populateRows
 * fills it with one row per map entry, bolding the selected key. Both clear the container, inflate
 * rows and then measure and lay out the view, so getWidth and getHeight are valid when draw runs.
 * draw asks getOffsetForDrawingAtPoint for a position above the touched point, clamped inside the
 * chart, whose reference is held weakly and set once.
 */
package com.soldaro.virtualcointracking.widgets.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.remote.ColorUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HistoricalTrendingMarkerView extends MarkerView {


    private TextView timeLabel;
    private LinearLayout contentLayout;

    private MPPointF customOffset = new MPPointF();
    /**
     * Reused and overwritten on every getOffsetForDrawingAtPoint call, so callers get the same
     * shared object each time and should read it immediately.
     */
    private MPPointF drawOffset = new MPPointF();


    /**
     * A weak reference does not keep the chart reachable, so getChartView can return null and the
     * clamping code must handle that.
     */
    private WeakReference<Chart> chartRef;

    public HistoricalTrendingMarkerView(Context context) {
        super(context, R.layout.historical_trending_marker_layout);

        initViews();
    }

    private void initViews() {
        timeLabel = (TextView) findViewById(R.id.historical_trending_marker_time);
        contentLayout = (LinearLayout) findViewById(R.id.ln_layout_content);
    }

    private void setupLayoutResource(int layoutRessource) {

        View inflated = LayoutInflater.from(getContext()).inflate(layoutRessource, this);

        inflated.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An unspecified measure lets the inflated layout take its wrap-content size, and layout
        // then fixes its bounds at the origin.
        inflated.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        inflated.layout(0, 0, inflated.getMeasuredWidth(), inflated.getMeasuredHeight());
    }


    /**
     * Row data is a list whose items are read as time, value, parameter name, unit, colour string,
     * min flag and max flag at indices 0 to 6. A shorter list or other types throw on get or cast.
     */
    public void populateRows(Map<Integer, Entry> entryMap, Highlight highlight, int selectPosition)
    {
        // first clear the container
        contentLayout.removeAllViews();


        String timeValue = "";
        String value = "";
        String unitVal = "";
        Boolean isMin = false;
        Boolean isMax = false;
        String color;
        String paramterName ="";
        LayoutInflater vi;

        // Rows are added in the map's key iteration order, and the shared time header ends up
        // showing the last row's time.
        Iterator<Integer> keySetIterator = entryMap.keySet().iterator();
        while(keySetIterator.hasNext()){
            Integer key = keySetIterator.next();

            Entry e=entryMap.get(key);
            // These are reset per row so that an entry with no data list shows empty text instead
            // of the previous row's values.
            timeValue = "";
            value = "";
            unitVal = "";
            isMin = false;
            isMax = false;

            List<Object> entryData = (List<Object>) (e.getData());

            //Add view dynamically
            vi = (LayoutInflater) MainApplication.getAppContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = vi.inflate(R.layout.marker_historical_trending_value_row, contentLayout, false);

            TextView paramterNameLavel = itemView.findViewById(R.id.historical_trending_marker_paramter_name);
            TextView paramterValueLavel = itemView.findViewById(R.id.historical_trending_marker_paramter_value);
            if (entryData != null) {
                timeValue = (String) entryData.get(0);
                value = (String) entryData.get(1);
                unitVal = (String) entryData.get(3);
                color = (String) entryData.get(4);
                isMin = (Boolean) entryData.get(5);
                isMax = (Boolean) entryData.get(6);
                paramterName = (String) entryData.get(2);

                // The key is compared with selectPosition to mark the selected series, whose name
                // is bolded and whose header background gets a black 1 pixel stroke.
                if(key==selectPosition) {
                   paramterNameLavel.setText(Html.fromHtml(String.format("<b>%s</b>", paramterName)));
                }else{
                    paramterNameLavel.setText(paramterName);
                }
                if (!TextUtils.isEmpty(color)) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so the data must carry a valid colour such as "#ff0000".
                    paramterNameLavel.setTextColor(Color.parseColor(color));
                }
            }
            timeLabel.setText(timeValue);

            if (isMin && !isMax)
                paramterValueLavel.setText(Html.fromHtml(String.format(": <b>%s</b> %s (<b>Min Value</b>)", new Object[]{value, unitVal})));
            else if (!isMin && isMax)
                paramterValueLavel.setText(Html.fromHtml(String.format(": <b>%s</b> %s (<b>Max Value</b>)", new Object[]{value, unitVal})));
            else if (!isMin && !isMax)
                paramterValueLavel.setText(Html.fromHtml(String.format(": <b>%s</b> %s", new Object[]{value, unitVal})));

            contentLayout.addView(itemView);

            if(key==selectPosition && View.class.isInstance(timeLabel.getParent())){
                // The header's parent background is cast to GradientDrawable, so the layout must
                // give that LinearLayout a shape drawable background or this throws.
                Drawable paramterLableBackgroundDrawable = ((LinearLayout)timeLabel.getParent()).getBackground();
                if(paramterLableBackgroundDrawable!=null) {
                    ((GradientDrawable) paramterLableBackgroundDrawable).setStroke(1, Color.parseColor("#000000"));
                }
            }

        }

        // Re-measuring after the rows change updates getWidth and getHeight, which getOffset and
        // the clamping logic read before drawing.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        String timeValue = "";
        String value = "";
        String unitVal = "";
        Boolean isMin = false;
        Boolean isMax = false;
        // White is the fallback, so an entry without data still strokes the header background in
        // white.
        String color="#ffffff";
        String paramterName ="";
        LayoutInflater vi;

        List<Object> entryData = (List<Object>) (e.getData());
        vi = (LayoutInflater) MainApplication.getAppContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // First clear the container
        contentLayout.removeAllViews();

        View itemView = vi.inflate(R.layout.marker_historical_trending_value_row, contentLayout, false);

        TextView paramterNameLavel = itemView.findViewById(R.id.historical_trending_marker_paramter_name);
        TextView paramterValueLavel = itemView.findViewById(R.id.historical_trending_marker_paramter_value);
        if (entryData != null) {
            timeValue = (String) entryData.get(0);
            value = (String) entryData.get(1);
            unitVal = (String) entryData.get(3);
            color = (String) entryData.get(4);
            isMin = (Boolean) entryData.get(5);
            isMax = (Boolean) entryData.get(6);
            paramterName = (String) entryData.get(2);

            paramterNameLavel.setText(paramterName);
            // An empty colour string leaves the name colour and the header stroke unchanged from
            // the previous highlight.
            if (!TextUtils.isEmpty(color)) {
                paramterNameLavel.setTextColor(Color.parseColor(color));
            }
        }
        timeLabel.setText(timeValue);

        if (isMin && !isMax)
            paramterValueLavel.setText(Html.fromHtml(String.format(": <b>%s</b> %s (<b>Min Value</b>)", new Object[]{value, unitVal})));
        else if (!isMin && isMax)
            paramterValueLavel.setText(Html.fromHtml(String.format(": <b>%s</b> %s (<b>Max Value</b>)", new Object[]{value, unitVal})));
        else if (!isMin && !isMax)
            paramterValueLavel.setText(Html.fromHtml(String.format(": <b>%s</b> %s", new Object[]{value, unitVal})));

        if(View.class.isInstance(timeLabel.getParent())){
            Drawable paramterLableBackgroundDrawable = ((LinearLayout)timeLabel.getParent()).getBackground();
            if(paramterLableBackgroundDrawable!=null && !TextUtils.isEmpty(color)) {
                ((GradientDrawable) paramterLableBackgroundDrawable).setStroke(1, Color.parseColor(color));
            }
        }


        contentLayout.addView(itemView);

        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public MPPointF getOffset() {
        // Places the popup fully above the point with a 10dp gap. For example, with an 80px high
        // view and 10dp equal to 30px, y is -110.
        float y = -this.getHeight() - ColorUtils.dpToPx(MainApplication.getAppContext().getApplicationContext().getResources(), 10.0f);
        // Integer division centres the popup horizontally on the point. A 201px width gives -100.
        float x = -this.getWidth()/2;
        return new MPPointF(x, y);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offsetForDrawingAtPoint = this.getOffsetForDrawingAtPoint(posX, posY);
        // Saving and restoring to this count keeps the translation from leaking into later chart
        // drawing.
        int saveId = canvas.save();
        // translate to the correct position and draw
        canvas.translate(posX + offsetForDrawingAtPoint.x, posY + offsetForDrawingAtPoint.y);
        this.draw(canvas);
        canvas.restoreToCount(saveId);
    }


    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = this.getOffset();
        this.drawOffset.x = offset.x;
        this.drawOffset.y = offset.y;
        Chart chart = this.getChartView();
        float width = this.getWidth();
        float height = this.getHeight();
        // Keep the marker inside the chart horizontally, with a small margin
        // Left View
        if (posX + this.drawOffset.x < 0F) {
            this.drawOffset.x = (-posX) + ColorUtils.dpToPx(MainApplication.getAppContext().getApplicationContext().getResources(),10.0f);
            /**
             * Right View
             */
        } else if (chart != null && posX + width + this.drawOffset.x > (float)chart.getWidth()) {
            this.drawOffset.x = ((float)chart.getWidth() - posX - width) - ColorUtils.dpToPx(MainApplication.getAppContext().getApplicationContext().getResources(),10.0f);
        }

        // Vertical clamping uses no margin. With posY 50 and y -110, y becomes -50, so the top
        // sits at 0 and the popup may cover the point.
        if (posY + this.drawOffset.y < 0F) {
            this.drawOffset.y = (-posY);
        } else if (chart != null && posY + height + this.drawOffset.y > (float)chart.getHeight()) {
            this.drawOffset.y = ((float)chart.getHeight() - posY) - height;
        }
        return this.drawOffset;
    }

    @Override
    public void setOffset(MPPointF offset) {
        this.customOffset = offset;
        // A null offset is replaced with a zero point so the float overload can write into it
        // without a null check.
        if (this.customOffset == null) {
            this.customOffset = new MPPointF();
        }
    }

    @Override
    public void setOffset(float offsetX, float offsetY) {
        this.customOffset.x = offsetX;
        this.customOffset.y = offsetY;
    }

    @Override
    public Chart getChartView() {
        return this.chartRef == null ? null : this.chartRef.get();
    }


    @Override
    public void setChartView(Chart chart) {
        // Only the first chart passed in is kept. Later calls, even with a different chart, are
        // ignored.
        if (this.chartRef != null) {
            return;
        }
        this.chartRef = new WeakReference(chart);
    }
}
