/*
 * Robolectric test of the market analysis screen, drawer row 1, checked against sums over all
 * cached CoinQuotes. For the 30-day and 1-year ranges, the total cap chart and its ChartObject,
 * saved in Realm under "custom_totalCap" plus the hours, must end at those sums. The dominance
 * lines and the pie must give each coin its share of the total cap. The 7-day and 30-day dominance
 * loads must hide their spinner, and the best-coins table must open FlowActivity for a tapped
 * coin. The screen is last opened again in BTC to check the tooltip conversion.
 */
package com.soldaro.virtualcointracking.fragments;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.FlowActivity;
import com.soldaro.virtualcointracking.activities.MainActivity;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.data.ChartObject;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.widgets.custom_views.HistoricalTrendingChart;
import com.soldaro.virtualcointracking.widgets.custom_views.HistoricalTrendingChartType02;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketAnalysisFragmentTest extends DrawerScreens {
    // The dominance lines' names, in the screen's order, and the coins they stand for.
    private static final String[][] DOMINANCE = {{"Bitcoin", "bitcoin"}, {"Ethereum", "ethereum"},
            {"Bitcoin Cash", "bitcoin-cash"}, {"Lite Coin", "litecoin"}, {"Ripple", "ripple"}, {"Dash", "dash"},
            {"NEM", "nem"}, {"Monero", "monero"}, {"IOTA", "iota"}, {"NEO", "neo"}, {"Others", null}};

    @Test
    public void capVolumeDominanceAndBestCoins() throws Exception {
        MainActivity main = openMain();
        final View screen = openRow(main, 1).getView();
        // caps and volumes sum all cached quotes; the last chart points must equal them.
        double caps = 0, volumes = 0;
        List<CoinQuote> quotes = RealmManager.getInstance().getRealm().where(CoinQuote.class).findAll();
        for (CoinQuote q : quotes) {
            caps += q.getMarketCapUsd();
            volumes += q.getVolume24hUsd();
        }

        // Cap and volume lines, 30 days then 1 year: each line ends at today's total of all coins.
        final HistoricalTrendingChart capChart = screen.findViewById(R.id.histotical_totalmarketcap);
        String middle = "";
        // 720 hours is 30 days and 8760 hours is one year; only the year range needs its radio
        // button clicked.
        for (final int hours : new int[]{720, 8760}) {
            if (hours == 8760) {
                screen.findViewById(R.id.rdBtnTotalCapYear1).performClick();
            }
            // The wait ends when the chart is saved and its first line has as many entries as the
            // saved volumes list.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    ChartObject saved = chart("custom_totalCap" + hours);
                    return saved != null && capChart.getLineData().getDataSetCount() == 2
                            && capChart.getLineData().getDataSetByIndex(0).getEntryCount() == saved.getVolumes().size();
                }
            });
            ChartObject saved = chart("custom_totalCap" + hours);
            long span = saved.getFirstTimestamp() - saved.getLastUpdate();
            // The span must be within 15 minutes of the range; 720 hours is 2,592,000,000 ms.
            assertTrue(Math.abs(span - TimeUnit.HOURS.toMillis(hours)) < TimeUnit.MINUTES.toMillis(15));
            float cap = last(capChart.getLineData().getDataSetByIndex(0)).getY();
            float volume = last(capChart.getLineData().getDataSetByIndex(1)).getY();
            // The tolerance is 0.1% of each sum.
            assertEquals(caps, cap, caps * 1e-3);
            assertEquals(volumes, volume, volumes * 1e-3);
            assertEquals(MainApplication.formatAmount(cap, "USD", true), text(screen, R.id.totalMarketCap));
            assertEquals(MainApplication.formatAmount(volume, "USD", true), text(screen, R.id.totalVolume));
            // Element 0 of an entry's data list is its time label; 30-day labels contain ":" and
            // 1-year labels do not.
            String time = (String) ((List<?>) capChart.getLineData().getDataSetByIndex(0).getEntryForIndex(0).getData()).get(0);
            assertEquals(hours == 720, time.contains(":"));
            // Idling lets the spinner's hide be processed before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, screen.findViewById(R.id.totalCap_progressBar).getVisibility());
            if (hours == 720) {
                // The middle axis labels of the 30-day load are kept for comparison after
                // switching back.
                middle = middleLabels(screen);
            }
        }
        // Back to 30 days: plotted from the cache with the same axis labels, and its spinner is gone too.
        screen.findViewById(R.id.rdBtnTotalCapDay30).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.totalCap_progressBar).getVisibility());
        assertEquals(middle, middleLabels(screen));

        // Dominance: eleven lines and the pie, each named after the coin whose share it shows.
        final LineData lines = ((HistoricalTrendingChartType02) screen.findViewById(R.id.histotical_trending_totalvolume)).getLineData();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lines.getDataSetCount() == 11;
            }
        });
        // The pie's data is read through Chart's private mData field by reflection.
        Field data = Chart.class.getDeclaredField("mData");
        data.setAccessible(true);
        PieDataSet slices = ((PieData) data.get(screen.findViewById(R.id.chartCaps))).getDataSet();
        assertEquals(11, slices.getEntryCount());
        double listed = 0;
        for (int i = 0; i < DOMINANCE.length; i++) {
            // A coin's share is 100 × its cap ÷ caps, and "Others" gets the remainder; if the ten
            // listed shares sum to 85.2, Others is 14.8, with 0.01 points allowed.
            double share = DOMINANCE[i][1] == null ? 100 - listed : 100 * quote(DOMINANCE[i][1]).getMarketCapUsd() / caps;
            listed += share;
            Entry latest = last(lines.getDataSetByIndex(i));
            // Element 2 of the last entry's data is the line's name.
            assertEquals(DOMINANCE[i][0], ((List<?>) latest.getData()).get(2));
            assertEquals(DOMINANCE[i][0], share, latest.getY(), 0.01);
            assertEquals(DOMINANCE[i][0], slices.getEntryForIndex(i).getLabel());
            assertEquals(DOMINANCE[i][0], share, slices.getEntryForIndex(i).getValue(), 0.01);
        }
        // Dominance over 7 days from the network, then 30 days from the cache: each load hides its spinner.
        screen.findViewById(R.id.rdBtnTotalVolDay7).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chart("dominancebitcoin168") != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.totalVol_progressBar).getVisibility());
        screen.findViewById(R.id.rdBtnTotalVolDay30).performClick();
        // Checked with no wait, as a load from the cache.
        assertEquals(View.GONE, screen.findViewById(R.id.totalVol_progressBar).getVisibility());

        // Best coins: a row per cached coin; a tap opens that coin's detail.
        LinearLayout table = screen.findViewById(R.id.tableBest);
        // One header row plus one row per cached quote.
        assertEquals(quotes.size() + 1, table.getChildCount());
        for (int row = 1; row < table.getChildCount(); row++) {
            LinearLayout cells = (LinearLayout) table.getChildAt(row);
            // Clicks the row whose first cell reads "Ethereum"; the detail intent must carry
            // tickerId "ethereum" and type 1.
            if (((TextView) cells.getChildAt(0)).getText().equals("Ethereum")) {
                cells.performClick();
            }
        }
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(FlowActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ethereum", detail.getStringExtra("tickerId"));
        assertEquals(1, detail.getIntExtra("type", 0));

        // The screen opened again in bitcoins, from the fresh cache: the cap tooltip shows bitcoins too.
        SharedPrefs.setCurrency("BTC");
        View again = openRow(main, 1).getView();
        Entry cap = last(((HistoricalTrendingChart) again.findViewById(R.id.histotical_totalmarketcap)).getLineData().getDataSetByIndex(0));
        // Element 1 of the entry's data is the tooltip; with " ฿" stripped, it is parsed in the
        // default locale and must equal cap ÷ bitcoin's USD price, e.g. 300,000,000,000 at 10,000
        // gives 30,000,000, within 0.01%.
        String tip = ((String) ((List<?>) cap.getData()).get(1)).replace(" ฿", "");
        double btc = cap.getY() / quote("bitcoin").getPrice("USD");
        assertEquals(btc, NumberFormat.getNumberInstance(Locale.getDefault()).parse(tip).doubleValue(), btc * 1e-4);
    }

    private static String middleLabels(View screen) {
        // The three middle y-axis labels, joined in order.
        return text(screen, R.id.totalCap_ymax2) + text(screen, R.id.totalCap_ymax3) + text(screen, R.id.totalCap_ymax4);
    }

    private static ChartObject chart(String id) {
        // Returns null while no ChartObject has that id, which the waits poll for.
        return RealmManager.getInstance().getRealm().where(ChartObject.class).equalTo("id", id).findFirst();
    }

    private static Entry last(ILineDataSet line) {
        // On a line with no entries the index is -1.
        return line.getEntryForIndex(line.getEntryCount() - 1);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
