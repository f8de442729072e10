/*
 * Shows the detail screen for one coin: a header with price and logo, 1h/24h/7d change labels, a
 * price chart over a chosen time range, and four tabbed child fragments. onCreate reads the coin
 * quote from Realm by the tickerId argument. onViewCreated binds and themes the views and, if that
 * quote exists, refreshes it and loads the chart for the saved default range. loadChart either
 * reuses a ChartObject cached in Realm or fetches history through the graph API, stores it and
 * passes it to renderChart, which builds the entries, axis labels and min/max texts. After a
 * failed fetch, ChartDataTask may fetch a new chart API address and call loadChart again.
 */
package com.soldaro.virtualcointracking.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.FlowActivity;
import com.soldaro.virtualcointracking.activities.MainActivity;
import com.soldaro.virtualcointracking.activities.superclasses.BasicActivity;
import com.soldaro.virtualcointracking.adapters.FragmentListAdapter;
import com.soldaro.virtualcointracking.adapters.PriceFormatter;
import com.soldaro.virtualcointracking.snapshot.SnapshotEntry;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.enums.UnitType;
import com.soldaro.virtualcointracking.data.ChartObject;
import com.soldaro.virtualcointracking.data.RealmFloat;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.network.ServiceFactory;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.network.model.response.MarketData;
import com.soldaro.virtualcointracking.remote.ColorUtils;
import com.soldaro.virtualcointracking.remote.NetworkMonitor;
import com.soldaro.virtualcointracking.theme.ThemeMode;
import com.soldaro.virtualcointracking.ticker.TickerResponse;
import com.soldaro.virtualcointracking.widgets.custom_views.HistoricalTrendingChart;
import com.soldaro.virtualcointracking.widgets.custom_views.HistoricalTrendingMarkerView;
import com.soldaro.virtualcointracking.widgets.custom_views.ThemeLinearLayout;
import com.soldaro.virtualcointracking.widgets.custom_views.TrendLineDataSet;
import com.wang.avi.AVLoadingIndicatorView;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmList;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs arguments holding tickerId and a host activity that is a BasicActivity. renderChart,
 * tintBackground and setupChart cast getActivity() to BasicActivity with no instanceof check,
 * while onViewCreated and setupTabs check first.
 */
public class CoinDetailFragment extends Fragment {

    private TextView currentValueView;
    private TextView currentTimeView;
    private TextView axisLabel7;
    private TextView axisLabel6;
    private TextView axisLabel5;
    private TextView axisLabel4;
    private TextView axisLabel3;
    private TextView axisLabel2;
    private TextView axisLabel1;
    private TextView maxLabel1;
    private TextView maxLabel2;
    private TextView maxLabel3;
    private TextView maxLabel4;
    private TextView minLabel;
    private HistoricalTrendingChart chart;
    private List<SnapshotEntry> historyList;
    private boolean chartReady = false;
    private boolean tickerReady = false;
    private DisposableObserver<List<TickerResponse>> tickerDisposable;
    private Disposable chartDisposable;
    /**
     * Quote for the shown coin. It is read from Realm in onCreate and replaced by the first result
     * of refreshTicker. It is read by the header, the change labels, renderChart, the chart map
     * step and the alert button, so most of the screen assumes it is non-null once onViewCreated
     * passes its null check.
     */
    private CoinQuote ticker;
    private ImageView pairIcon;
    /**
     * Picks how updateChangeLabels writes the three changes: PERCENT gives signed percentages,
     * FIAT goes through PriceFormatter. PriceModeToggleListener flips it, and onCreate resets it
     * to PERCENT.
     */
    private UnitType priceMode = UnitType.PERCENT;
    private TextView change1hView;
    private TextView change24hView;
    private TextView change7dView;
    private ImageButton alertButton;
    private TextView day7View;
    private TextView hour6View;
    private TextView day1View;
    private TextView day180View;
    private TextView day365View;
    private TextView day30View;
    private RadioButton radioDay1;
    private RadioButton radioDay7;
    private RadioButton radioHour6;
    private RadioButton radioDay180;
    private RadioButton radioDay365;
    private RadioButton radioDay30;
    private RadioButton radioDayAll;
    private SegmentedGroup rangeGroup;
    private double bitcoinUsdPrice = 1.0;
    private double ethereumUsdPrice = 1.0;
    /**
     * Radio whose id picks the timestamp format in renderChart. Each radio listener sets it before
     * calling loadChart, so a render that runs later uses whatever radio was picked last.
     */
    private RadioButton selectedRadio;
    private AVLoadingIndicatorView progressBar;
    private ImageView change1hArrow;
    private ImageView change24hArrow;
    private ImageView change7dArrow;
    /**
     * Milliseconds between the first nonzero history point and the last point of the chart being
     * rendered. renderChart spreads entry times evenly over this span.
     */
    private long timeSpanMillis;
    /**
     * Save time of the rendered ChartObject. renderChart treats it as the time of the last entry
     * and counts every other entry back from it.
     */
    private long lastTimestamp;

    private ViewPager viewPager;
    private TextView minPriceView;
    private TextView maxPriceView;
    private TabLayout tabLayout;
    private ThemeLinearLayout themeLayout;
    /**
     * Range text view that currently has the highlighted background. The click handlers compare
     * against its id to skip reloading the range already shown, and onComplete moves the highlight
     * to the view for the loaded hours.
     */
    private TextView selectedRangeView;
    private LinearLayout contentContainer;



    /**
     * Builds the single styled line data set for the chart from renderChart's entries. The value
     * formatter reads each entry's data list to decide what label sits above a point.
     */
    private TrendLineDataSet createDataSet(List<Entry> entries) {

        // A null list becomes empty so TrendLineDataSet always gets a list; setChartData then
        // shows an empty line.
        if (entries == null) {
            entries = new ArrayList<>();
        }

        TrendLineDataSet dataSet = new TrendLineDataSet(entries, null);
        dataSet.setLineWidth(0.8f);
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setFillColor(ContextCompat.getColor(getContext(), R.color.chart_filling_color));
        dataSet.setDrawFilled(true);
        // Alpha is out of 255, so 145 keeps the fill about 57% opaque over the chart background.
        dataSet.setFillAlpha(145);
        dataSet.setVisible(true);
        dataSet.setHighLightColor(ContextCompat.getColor(getContext(), R.color.grey_400));
        dataSet.setCircleColor(ContextCompat.getColor(getContext(), R.color.transparent));
        dataSet.setCircleRadius(1f);
        dataSet.setColor(ContextCompat.getColor(getContext(), R.color.white));
        dataSet.setDrawVerticalHighlightIndicator(true);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setValueTextColor(ContextCompat.getColor(getContext(), R.color.white));
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Values are drawn for every point, so the formatter below controls each label, and a
        // blank string hides one.
        dataSet.setDrawValues(true);
        dataSet.setValueTextSize(11.5f);

        dataSet.setValueFormatter(new IValueFormatter() {

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

                // The data list comes from renderChart: 0 is the timestamp text, 1 the formatted
                // price, 2 the coin name, 3 an empty string, 4 a theme color string, 5 the
                // first-minimum flag and 6 the first-maximum flag.
                List<Object> entryData = (List<Object>) entry.getData();

                if (entryData != null) {
                    // Unboxing these flags needs both to be set, which renderChart does for every
                    // entry it builds.
                    Boolean isMin = (Boolean) entryData.get(5);
                    Boolean isMax = (Boolean) entryData.get(6);
                    // Exactly one flag set gives "Min" or "Max" at that point. Neither set shows
                    // the price text from index 1. Both set gives an empty label, and renderChart
                    // never sets both on one entry.
                    if (isMin && !isMax)
                        return "Min";
                    else if (!isMin && isMax)
                        return "Max";
                    else if (!isMin && !isMax)
                        return (String) entryData.get(1);
                    else
                        return "";
                } else
                    return "";
            }
        });

        return dataSet;
    }

    /**
     * Fills the seven axis labels under the chart for a range in hours. The first label gets the
     * current time and each later one a fixed step further back. Hours values not in the switch,
     * such as the all-time 262800, leave the labels as they were.
     */
    private void setAxisLabels(int hours) {

        Date currentDate = new Date();
        long currentTimeMillis = currentDate.getTime();

        // The order runs from axisLabel7 down to axisLabel1, so axisLabel7 shows now and
        // axisLabel1 the oldest time.
        TextView[] labels = new TextView[]{
                axisLabel7,
                axisLabel6,
                axisLabel5,
                axisLabel4,
                axisLabel3,
                axisLabel2,
                axisLabel1
        };

        switch (hours) {


            // Six steps split 6 hours, so the step is 1 hour: labels read now, now-1h, … now-6h as
            // hour and minute.
            case 6:

                SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

                for (TextView label : labels) {
                    label.setText(hourFormat.format(currentDate));
                    currentTimeMillis -= TimeUnit.HOURS.toMillis(6) / (labels.length - 1);
                    currentDate.setTime(currentTimeMillis);
                }
                break;

            // 24 hours over 6 steps gives 4-hour steps, so the labels cover now back to 24 hours
            // ago.
            case 24:

                SimpleDateFormat hoursFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

                for (TextView label : labels) {
                    label.setText(hoursFormat.format(currentDate));
                    currentTimeMillis -= TimeUnit.DAYS.toMillis(1) / (labels.length - 1);
                    currentDate.setTime(currentTimeMillis);
                }
                break;

            // Day steps give 7 weekday names from today back to six days ago.
            case 168:

                SimpleDateFormat daysFormat = new SimpleDateFormat("EEE", Locale.getDefault());

                for (TextView label : labels) {
                    label.setText(daysFormat.format(currentDate));
                    currentTimeMillis -= TimeUnit.DAYS.toMillis(1);
                    currentDate.setTime(currentTimeMillis);
                }
                break;

            // 5-day steps over the 6 gaps reach 30 days back, shown as day and short month.
            case 720:

                SimpleDateFormat datesFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

                for (TextView label : labels) {
                    label.setText(datesFormat.format(currentDate));
                    currentTimeMillis -= TimeUnit.DAYS.toMillis(5);
                    currentDate.setTime(currentTimeMillis);
                }
                break;

            // 30-day steps reach 180 days back and show month names only, so two labels can repeat
            // a month.
            case 4320:

                SimpleDateFormat monthsFormat = new SimpleDateFormat("MMM", Locale.getDefault());

                for (TextView label : labels) {
                    label.setText(monthsFormat.format(currentDate));
                    currentTimeMillis -= TimeUnit.DAYS.toMillis(30);
                    currentDate.setTime(currentTimeMillis);
                }
                break;

            // 60-day steps reach 360 days back, close to the 8760-hour range, again as month
            // names.
            case 8760:

                SimpleDateFormat yearsFormat = new SimpleDateFormat("MMM", Locale.getDefault());

                for (TextView label : labels) {
                    label.setText(yearsFormat.format(currentDate));
                    currentTimeMillis -= TimeUnit.DAYS.toMillis(60);
                    currentDate.setTime(currentTimeMillis);
                }
                break;
        }
    }

    /**
     * Fetches a JSON document in the background, reads its "coinmarketcapcharts" value as the
     * chart API address and, on the main thread, installs it and retries loadChart. onError in
     * loadChart starts it at most once per 30-second window.
     */
    private class ChartDataTask extends AsyncTask<String, Void, ChartDataTask.ChartResult> {

        /**
         * Carries the ticker id and hours through the task, so onPostExecute can retry the same
         * chart, plus the address found, which is empty on any failure.
         */
        public class ChartResult {

            public String tickerId;
            public int hours;
            public String chartUrl;
        }

        protected ChartResult doInBackground(String... params) {

            HttpURLConnection connection = null;
            String result = "";
            ChartResult chartResult = new ChartResult();
            chartResult.tickerId = params[0];
            // params must be (tickerId, hours as a decimal string); a non-numeric hours string
            // throws NumberFormatException before the request starts.
            chartResult.hours = Integer.parseInt(params[1]);
            chartResult.chartUrl = "";

            try {

                // The address comes from ServiceFactory.apiUrl, applied to the fixed literal.
                connection = (HttpURLConnection) new URL(ServiceFactory.apiUrl("https://www.jasonbase.com/things/j1q0.json")).openConnection();

                connection.setRequestProperty("Content-Type", "application/json");

                // Only an HTTP 200 body is read; any other status leaves result empty, so the task
                // ends without an address.
                if (connection.getResponseCode() == 200) {

                    InputStream stream = new BufferedInputStream(connection.getInputStream());

                    if (stream != null) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                        String line = "";

                        // readLine drops line breaks, so the body is joined into one string. That
                        // still parses as JSON because line breaks between tokens are just
                        // whitespace.
                        while ((line = reader.readLine()) != null) {
                            result += line;
                        }
                    }

                    stream.close();
                }

            } catch (Exception e) {

                // Any network or stream error is only printed; result keeps whatever was read
                // before it.
                e.printStackTrace();

            } finally {

                // Disconnecting in finally releases the connection on success, error and non-200
                // alike.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // An empty body skips parsing, leaving chartUrl as "".
            if (!result.isEmpty()) {

                try {

                    JSONObject resultJSON = new JSONObject(result);
                    // getString throws JSONException when the key is absent; the catch leaves
                    // chartUrl empty, so onPostExecute gives up.
                    chartResult.chartUrl = resultJSON.getString("coinmarketcapcharts");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return chartResult;
        }

        protected void onPostExecute(ChartResult chartResult) {

            // With no address the spinner is hidden and nothing retries; the chart keeps whatever
            // it last drew.
            if (chartResult.chartUrl.isEmpty()) {

                progressBar.setVisibility(View.GONE);

            } else {

                // The address is saved to SharedPrefs and handed to apiProvider before the retry,
                // so the new loadChart fetch already uses it. If that fetch also fails within 30
                // seconds of the check time saved in onError, no further task starts.
                SharedPrefs.putString("chartsapiurl", chartResult.chartUrl);
                MainApplication.apiProvider.setGraphApiUrl(chartResult.chartUrl);
                loadChart(chartResult.tickerId, chartResult.hours);
            }
        }
    }

    /**
     * Turns a ChartObject's prices into chart entries with per-point labels, then fills the
     * min/max texts and the five price labels beside the chart. It updates the axis labels,
     * timeSpanMillis and lastTimestamp on the way.
     */
    private void renderChart(int hours, ChartObject chartObject) {

        setAxisLabels(hours);

        // maxPrice starts at 0 and minPrice at a large value; each price above or below the
        // current bound replaces it.
        Float maxPrice = 0.0f;
        Float minPrice = 345345345345345.0f;

        // Prices are copied out of the RealmList once, so the entry loop below reads a plain list.
        List<Float> prices = new ArrayList<>(chartObject.getVolumes().size());
        for (RealmFloat realmFloat : chartObject.getVolumes()) {

            float price = realmFloat.getValue();

            Float vol = price;
            prices.add(vol);
            // Float.compare keeps the first occurrence: equal later prices do not replace the
            // bound, matching the first-only marking below.
            if (Float.compare(price, maxPrice) > 0)
                maxPrice = vol;
            if (Float.compare(price, minPrice) < 0)
                minPrice = vol;
        }

        // Prices are multiplied by this rate only for display. The entries keep the stored values,
        // so the line's shape does not depend on the currency.
        float rateFromUsdToFiat = 1.0f;
        String priceCur = SharedPrefs.getCurrency().toUpperCase();

        // For USD and BTC the rate stays 1.0, since the chart already holds USD or BTC prices; for
        // example, another currency with a stored rate of 0.9 shows a stored 100 as 90.
        if (!priceCur.equals("USD") && !priceCur.equals("BTC")) {
            rateFromUsdToFiat = SharedPrefs.getRateToUsd(priceCur);
        }

        // firstTimestamp holds the last point's time and lastUpdate the first nonzero point's
        // time, as set in loadChart's map step, so this difference is the span the points cover.
        long spanMillis = chartObject.getFirstTimestamp() - chartObject.getLastUpdate();
        timeSpanMillis = spanMillis;
        lastTimestamp = chartObject.getLastTimestamp();
        float rangeCapacity = 100.0f;
        float firstCapacity = spanMillis * 100.0f / TimeUnit.HOURS.toMillis(hours);
        rangeCapacity -= firstCapacity;

        // The date pattern gives day, short month and four-digit year; the time instance uses the
        // locale's short time form.
        DateFormat sdfDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        DateFormat sdfTime = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

        List<Entry> entries = new ArrayList<>();

        String minPriceDate = "";
        boolean isFirstMin = false;
        String maxPriceDate = "";
        boolean isFirstMax = false;


        for (int i = 0; i < prices.size(); i++) {

            Float price = prices.get(i);

            // Entries are spread evenly back from lastTimestamp. With 5 prices and a 24-hour span,
            // i=0 gets lastTimestamp-24h, i=2 gets -12h and i=4 gets lastTimestamp itself.
            long timestamp = lastTimestamp - (long) (timeSpanMillis * (100.0 - i * 100.0 / (prices.size() - 1)) / 100.0);

            Date date = new Date();
            date.setTime(timestamp);

            String timestampStr = "";

            // Only the 6-hour radio shows a bare time; every other range shows date and time. No
            // other id matches, which leaves the text empty.
            switch (selectedRadio.getId()) {

                case R.id.rdBtnHour6:
                    timestampStr = sdfTime.format(date);
                    break;

                case R.id.rdBtnDay1:
                    timestampStr = sdfDate.format(date) + " " + sdfTime.format(date);
                    break;

                case R.id.rdBtnDay7:
                    timestampStr = sdfDate.format(date) + " " + sdfTime.format(date);
                    break;

                case R.id.rdBtnDay30:
                    timestampStr = sdfDate.format(date) + " " + sdfTime.format(date);
                    break;

                case R.id.rdBtnDay180:
                    timestampStr = sdfDate.format(date) + " " + sdfTime.format(date);
                    break;

                case R.id.rdBtnDay365:
                    timestampStr = sdfDate.format(date) + " " + sdfTime.format(date);
                    break;

                case R.id.rdBtnDayAll:
                    timestampStr = sdfDate.format(date) + " " + sdfTime.format(date);
                    break;
            }


            // The label price is converted by the rate and formatted in the chosen currency,
            // unlike the raw value stored in the Entry.
            String priceStr = MainApplication.formatAmount(prices.get(i) * rateFromUsdToFiat, priceCur, false);

            // X is the point index, not the time, so the points are evenly spaced on the chart
            // whatever their timestamps.
            Entry entry = new Entry(i, price);

            // This list's order is the layout the value formatter in createDataSet and the chart
            // marker depend on; changing it means changing both readers.
            List<Object> entrydata = new ArrayList<>();
            entrydata.add(timestampStr);
            entrydata.add(priceStr);
            entrydata.add(ticker.getName());
            entrydata.add("");
            // Index 4 holds a color string picked by theme mode, or an empty string when no mode
            // matches.
            entrydata.add(((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.LIGHT) ? "#86edb2" : ((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DARK) ? "#FF2C363B" : ((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DEFAULT) ? "#044478" : "");


            // When all prices are equal, max equals min and no entry is marked, so both summary
            // texts below stay without a price.
            if (price.floatValue() == minPrice.floatValue() && maxPrice.floatValue() != minPrice.floatValue() && !isFirstMin) {
                // mark the first minimum
                entrydata.add(true);
                entrydata.add(false);
                // Keeps the text for the first minimum point, used in the "Min price" summary.
                minPriceDate = priceStr + " " + timestampStr;
                isFirstMin = true;
            } else if (price.floatValue() == maxPrice.floatValue() && maxPrice.floatValue() != minPrice.floatValue() && !isFirstMax) {
                // mark the first maximum
                entrydata.add(false);
                entrydata.add(true);
                // Keeps the text for the first maximum point, used in the "Max price" summary.
                maxPriceDate = priceStr + " " + timestampStr;
                isFirstMax = true;
            } else {

                // Unmarked points still get both flags, because the value formatter unboxes
                // indexes 5 and 6 for every entry.
                entrydata.add(false);
                entrydata.add(false);
            }

            entry.setData(entrydata);

            entries.add(entry);

        }

        // These summaries show the formatted price and timestamp of the first max and min points
        // found above.
        maxPriceView.setText("Max price: " + maxPriceDate);
        minPriceView.setText("Min price: " + minPriceDate);

        // Series index 0: setChartData replaces the chart's only data set with these entries.
        setChartData(entries, 0);

        if (chart != null) {

            // Forcing 5 labels lines up the left axis grid with the five price labels filled
            // below.
            chart.getAxisLeft().setLabelCount(5, true);
            // Animates 1500 ms along x and 1000 ms along y before redraw; notifyDataSetChanged
            // makes the chart recompute its bounds from the new set.
            chart.animateXY(1500, 1000);

            chart.notifyDataSetChanged();
            chart.invalidate();
        }

        // Evenly spaced labels between min and max: with min 100 and max 200 they read 200, 175,
        // 150, 125 and 100 before the rate is applied.
        float avePrice = (maxPrice - minPrice) * 0.5f + minPrice;
        float avePrice3Q = (maxPrice - minPrice) * 0.75f + minPrice;
        float avePrice1Q = (maxPrice - minPrice) * 0.25f + minPrice;


        maxLabel1.setText(MainApplication.formatAmount(maxPrice * rateFromUsdToFiat, priceCur, true));
        maxLabel2.setText(MainApplication.formatAmount(avePrice3Q * rateFromUsdToFiat, priceCur, true));
        maxLabel3.setText(MainApplication.formatAmount(avePrice * rateFromUsdToFiat, priceCur, true));
        maxLabel4.setText(MainApplication.formatAmount(avePrice1Q * rateFromUsdToFiat, priceCur, true));
        minLabel.setText(MainApplication.formatAmount(minPrice * rateFromUsdToFiat, priceCur, true));
    }

    /**
     * Shows a timestamp in short date and time form in the header's date view. It does nothing
     * once the view is gone, which matters because it is called from network callbacks.
     */
    private void updateDateLabel(long timestamp) {
        if (getView() != null)
            ((TextView) getView().findViewById(R.id.date)).setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(timestamp)));
    }

    /**
     * Recolors a range view's shaped background to the primary color of the current theme mode; a
     * view without a background is left as it is.
     */
    private void tintBackground(View v) {

        Drawable background = v.getBackground();

        if (background == null)
            return;

        // The cast needs the background to be a GradientDrawable; callers set the day_rect
        // drawable just before calling.
        GradientDrawable gradientDrawable = (GradientDrawable) background;

        if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.LIGHT)) {

            gradientDrawable.setColor(ColorUtils.getColor(getContext(), R.color.colorPrimary2));

        } else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DARK)) {

            gradientDrawable.setColor(ColorUtils.getColor(getContext(), R.color.colorPrimary1));

        } else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DEFAULT)) {

            gradientDrawable.setColor(ColorUtils.getColor(getContext(), R.color.colorPrimary));

        }

    }

    /**
     * Refreshes the ticker only when online and when lastGlobalUpdate is 0 or older than
     * MainApplication.cacheMinutes minutes.
     */
    private void refreshTicker(final String id) {

        // Offline, nothing runs, and the header keeps the quote loaded from Realm.
        if (NetworkMonitor.getInstance().isOnline()) {

            // A missing preference reads as "0", which forces a refresh.
            long prevUpdateMillis = Long.parseLong(SharedPrefs.getString("lastGlobalUpdate", "0"));

            if (prevUpdateMillis == 0 || System.currentTimeMillis() - prevUpdateMillis > TimeUnit.MINUTES.toMillis(MainApplication.cacheMinutes)) {
                // show the loading indicator instead of the last update time while refreshing

                if (getView() != null) {
                    // The loading indicator replaces the date until onResponse or onFailure swaps
                    // them back; both paths restore the date.
                    getView().findViewById(R.id.date).setVisibility(View.GONE);
                    getView().findViewById(R.id.lastUpdateLoading).setVisibility(View.VISIBLE);
                }

                // The second argument is passed as "BTC" whatever currency is chosen; the price
                // shown is then formatted for the chosen currency by PriceFormatter.
                Call<List<CoinQuote>> call = MainApplication.apiProvider.getMarketApi().getCoinTicker(id, "BTC");
                call.enqueue(new retrofit2.Callback<List<CoinQuote>>() {
                    @Override
                    public void onResponse(Call<List<CoinQuote>> call, Response<List<CoinQuote>> response) {

                        if (getView() != null) {
                            getView().findViewById(R.id.lastUpdateLoading).setVisibility(View.GONE);
                            getView().findViewById(R.id.date).setVisibility(View.VISIBLE);
                        }

                        // An unsuccessful response, null body or empty list changes nothing except
                        // restoring the date view.
                        if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {

                            // Only the first quote in the list is used, and it replaces the field
                            // that renderChart and the change labels read.
                            ticker = response.body().get(0);
                            if (getView() != null) {
                                TextView priceView = (TextView) getView().findViewById(R.id.price);
                                priceView.setText(PriceFormatter.formatValue(ticker, PriceFormatter.Metric.PRICE, SharedPrefs.getCurrency()));
                                updateDateLabel(System.currentTimeMillis());
                                updateChangeLabels();
                            }
                            // The transaction needs a final reference, and the field could be
                            // reassigned before the asynchronous write runs.
                            final CoinQuote savedTicker = ticker;
                            // copyToRealmOrUpdate overwrites the stored quote with the same
                            // primary key, so later screens and onCreate read the new values.
                            RealmManager.getInstance().getRealm().executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.copyToRealmOrUpdate(savedTicker);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<List<CoinQuote>> call, Throwable t) {
                        t.printStackTrace();

                        if (getView() != null) {
                            getView().findViewById(R.id.lastUpdateLoading).setVisibility(View.GONE);
                            getView().findViewById(R.id.date).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the chart for a coin over the last hours hours. It renders from the Realm cache when
     * fresh enough or when offline, fetches and caches when online, and shows a toast when offline
     * with no usable cache. Every path hides the progress bar once it ends, except a retry through
     * ChartDataTask, which hides it itself.
     */
    private void loadChart(final String tickerId, final int hours) {

        progressBar.setVisibility(View.VISIBLE);

        boolean hasInternet = NetworkMonitor.getInstance().isOnline();
        final String selectedCurrency = SharedPrefs.getCurrency();
        // The cache key is the ticker id, then "BTC" only when BTC is the chosen currency, then
        // the hours, so "bitcoin" at 24 hours gives "bitcoin24" or "bitcoinBTC24".
        ChartObject chart = RealmManager.getInstance().getRealm().where(ChartObject.class).equalTo("id", tickerId + (selectedCurrency.equals("BTC") ? "BTC" : "") + hours).findFirst();
        long timeNow = System.currentTimeMillis();
        // A cached chart is used when it was saved less than MainApplication.cacheMinutes minutes
        // ago. When offline it is used at any age. Otherwise a fresh chart is fetched when online.
        if (chart != null && chart.getVolumes() != null && chart.getLastTimestamp() > 0 &&
                (timeNow - chart.getLastTimestamp() < TimeUnit.MINUTES.toMillis(MainApplication.cacheMinutes) || !hasInternet)) {
            // The cached path renders at once on the calling thread, using the selectedRadio set
            // before this call.
            renderChart(hours, chart);
            if (this.currentValueView.getVisibility() != View.GONE) {
                this.currentValueView.setVisibility(View.GONE);
                this.currentTimeView.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
        } else if (hasInternet) {
            // The request window starts 11 minutes before the range start, so a 24-hour load asks
            // for 24h11m of history up to now.
            MainApplication.apiProvider.getGraphApi()
                    .getCoinHistory(tickerId, timeNow - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(11), timeNow)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Function<MarketData, ChartObject>() {
                        @Override
                        public ChartObject apply(MarketData chartModel) {
                            // Builds a new ChartObject from the response and stores it. This map
                            // comes after observeOn, so it runs on the main thread, including the
                            // Realm write.
                            final ChartObject chart = new ChartObject();
                            RealmList<RealmFloat> volumes = new RealmList<>();
                            // The currency choice is read once when loadChart starts; changing it
                            // mid-request still stores the result under the key built from this
                            // value.
                            boolean showBitcoin = selectedCurrency.equals("BTC");
                            long lastUpdate = 0;
                            // The loop runs over the USD history length even in BTC mode, indexing
                            // the BTC history by the same position.
                            for (int i = 0; i < chartModel.getPriceUsdHistory().size(); i++) {
                                String value = "";
                                if (showBitcoin) {
                                    try {
                                        // Each history row is a list whose index 1 holds the price
                                        // and index 0 the timestamp, both as strings.
                                        value = (String) ((List) chartModel.getPriceBtcHistory().get(i)).get(1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    value = (String) ((List) chartModel.getPriceUsdHistory().get(i)).get(1);
                                }
                                float volume = Float.parseFloat(value);
                                // Zero prices are dropped, so the stored list can be shorter than
                                // the history and the first kept point sets lastUpdate.
                                if (Float.compare(volume, 0.f) != 0) {
                                    if (lastUpdate == 0) {
                                        // The timestamp always comes from the USD history row, in
                                        // BTC mode too.
                                        lastUpdate = Long.parseLong((String) ((List) chartModel.getPriceUsdHistory().get(i)).get(0));
                                    }
                                    volumes.add(new RealmFloat(volume));
                                }
                            }
                            // The last USD row's time marks the end of the data, even if its price
                            // was zero and dropped.
                            long lastPriceTimestamp = Long.parseLong((String) ((List) chartModel.getPriceUsdHistory().get(chartModel.getPriceUsdHistory().size() - 1)).get(0));
                            // Graph update not the same as ticker update : fixing that here
                            if (lastPriceTimestamp < ticker.getLastUpdatedMillis()) {
                                // The ticker's newer price is appended as a final point in the
                                // same currency mode, and its time becomes the end time.
                                lastPriceTimestamp = ticker.getLastUpdatedMillis();
                                volumes.add(new RealmFloat((float) ticker.getPrice(showBitcoin ? "BTC" : "USD")));
                            }
                            chart.setVolumes(volumes);
                            chart.setLastUpdate(lastUpdate);
                            chart.setFirstTimestamp(lastPriceTimestamp);
                            // The same key as the cache lookup above, so the next loadChart for
                            // this coin, currency mode and range finds this chart.
                            chart.setCoinId(tickerId + (selectedCurrency.equals("BTC") ? "BTC" : "") + hours);
                            // Save time, used both as the cache age check in loadChart and as
                            // lastTimestamp in renderChart.
                            chart.setLastTimestamp(System.currentTimeMillis());
                            Realm defaultRealm = null;
                            try {
                                // A separate Realm instance is opened for the write and closed in
                                // finally even when the transaction throws; a failed write still
                                // returns the chart for display.
                                defaultRealm = RealmManager.getDefaultRealm();
                                defaultRealm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.copyToRealmOrUpdate(chart);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (defaultRealm != null) {
                                    defaultRealm.close();
                                }
                            }
                            return chart;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ChartObject>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            // Kept so onDestroy can dispose the subscription; each loadChart
                            // overwrites it with the newest one.
                            chartDisposable = disposable;
                        }

                        @Override
                        public void onNext(ChartObject chart) {

                            // Skips rendering after the fragment is detached or hidden, since
                            // renderChart touches views and getActivity().
                            if (getActivity() == null || !isVisible()) {
                                return;
                            }

                            CoinDetailFragment.this.renderChart(hours, chart);
                        }

                        @Override
                        public void onError(Throwable e) {

                            if (getActivity() == null || !isVisible()) {
                                return;
                            }
                            // The last time fresh API links were requested, "0" if never, shared
                            // through SharedPrefs.
                            long last = Long.parseLong(SharedPrefs.getString("lastAPIlinksCheck", "0"));
                            // A retry is allowed once per 30 seconds; saving the time first means
                            // a second failure inside the window hides the spinner instead of
                            // starting another task.
                            if ((System.currentTimeMillis() - last) > TimeUnit.SECONDS.toMillis(30)) {

                                // try again to get fresh links
                                SharedPrefs.putString("lastAPIlinksCheck", String.valueOf(System.currentTimeMillis()));
                                // Passes the same ticker id and hours as strings, which
                                // ChartDataTask parses back and uses to call loadChart again.
                                new ChartDataTask().execute(tickerId, String.valueOf(hours));
                            } else {

                                // Gives up for now: the chart keeps its previous content.
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onComplete() {


                            // Hides the current value and time views after a network load too, the
                            // same as the cached path.
                            if (CoinDetailFragment.this.currentValueView.getVisibility() != View.GONE) {
                                CoinDetailFragment.this.currentValueView.setVisibility(View.GONE);
                                CoinDetailFragment.this.currentTimeView.setVisibility(View.GONE);
                            }

                            CoinDetailFragment.this.progressBar.setVisibility(View.GONE);

                            // Only 6, 24, 168, 720, 4320 and 8760 have a range view. For the
                            // all-time count, the old view loses its background but stays
                            // selectedRangeView.
                            selectedRangeView.setBackgroundDrawable(null);

                            // The switch below covers the six ranges that have range views; 262800
                            // matches none, so no view is highlighted afterwards.
                            switch (hours) {

                                case 6:
                                    hour6View.setBackgroundResource(R.drawable.day_rect);
                                    selectedRangeView = hour6View;
                                    break;

                                case 24:
                                    day1View.setBackgroundResource(R.drawable.day_rect);
                                    selectedRangeView = day1View;
                                    break;

                                case 168:
                                    day7View.setBackgroundResource(R.drawable.day_rect);
                                    selectedRangeView = day7View;
                                    break;

                                case 720:
                                    day30View.setBackgroundResource(R.drawable.day_rect);
                                    selectedRangeView = day30View;
                                    break;

                                case 4320:
                                    day180View.setBackgroundResource(R.drawable.day_rect);
                                    selectedRangeView = day180View;
                                    break;

                                case 8760:
                                    day365View.setBackgroundResource(R.drawable.day_rect);
                                    selectedRangeView = day365View;
                                    break;


                            }
                        }
                    });
        } else {
            // Offline with no usable cache: the spinner stops and a toast reports it, and the
            // chart keeps what it showed.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(),getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Replaces the chart's data set with one built from entries. It relies on setupChart having
     * run first, since setupChart installs a LineData on the chart.
     */
    private void setChartData(List<Entry> entries, Integer seriesIndex) {
        if (chart == null) {
            return;
        }
        // getLineData returns the LineData set in setupChart; clearing it removes the previous
        // range's set before the new one is added.
        LineData lineData = chart.getLineData();
        lineData.clearValues();

        if (lineData == null) {
            lineData = new LineData();
        }

        TrendLineDataSet dataSet = createDataSet(entries);

        // The series index is handed to TrendLineDataSet; renderChart always passes 0.
        dataSet.setDataIndex(seriesIndex);
        dataSet.notifyDataSetChanged();
        lineData.addDataSet(dataSet);
        lineData.notifyDataChanged();
        // The chart may start hidden, so it becomes visible once it has data.
        if (chart.getVisibility() == View.GONE)
            chart.setVisibility(View.VISIBLE);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The arguments must be set; getArguments() is dereferenced without a check.
        super.onCreate(savedInstanceState);

        // Without a tickerId argument the screen shows the coin stored under "bitcoin".
        String tickerId = getArguments().getString("tickerId", "bitcoin");

        if (getArguments().containsKey("alerttype")) {

            // When opened with an alert type, its text is shown as a long toast before the view
            // exists.
            Toast.makeText(getActivity(), getArguments().getString("alerttype"), Toast.LENGTH_LONG).show();
        }

        historyList = new ArrayList<>();
        priceMode = UnitType.PERCENT;

        // Both the bitcoin and the ethereum tickers must already be stored. Otherwise getPrice is
        // called on null.
        CoinQuote bitcoin = RealmManager.getInstance().getRealm().where(CoinQuote.class).equalTo("id", "bitcoin").findFirst();
        bitcoinUsdPrice = bitcoin.getPrice("USD");

        CoinQuote ethereum = RealmManager.getInstance().getRealm().where(CoinQuote.class).equalTo("id", "ethereum").findFirst();
        ethereumUsdPrice = ethereum.getPrice("USD");

        // May be null when no quote with this id is stored; onViewCreated then binds views but
        // skips the header, chart, listeners and tabs.
        ticker = RealmManager.getInstance().getRealm().where(CoinQuote.class).equalTo("id", tickerId).findFirst();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views bound in onViewCreated come from this layout.
        return inflater.inflate(R.layout.fragment_detail_new, container, false);
    }

    @Override
    public void onDestroy() {

        // Disposing stops a pending chart fetch from calling back into a destroyed fragment; only
        // the newest subscription is held here.
        if (chartDisposable != null)
            chartDisposable.dispose();
        if (tickerDisposable != null)
            tickerDisposable.dispose();

        super.onDestroy();
    }

    /**
     * Finishes the host activity. When the screen was opened from a notification or widget, it
     * first starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP so the user lands in the app's main
     * screen.
     */
    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (getArguments().getBoolean("isFromNotifOrWidget", false)) {

                Intent mainIntent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
                startActivity(mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }

            getActivity().finish();
        }
    }

    class PriceModeToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Flips between PERCENT and FIAT and redraws the three change labels at once.
            priceMode = priceMode == UnitType.PERCENT ? UnitType.FIAT : UnitType.PERCENT;
            updateChangeLabels();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Both flags are reset whenever the view is recreated.
        chartReady = false;
        tickerReady = false;

        contentContainer = (LinearLayout) view.findViewById(R.id.content_container);

        currentValueView = (TextView) view.findViewById(R.id.current_value);
        currentTimeView = (TextView) view.findViewById(R.id.current_time);

        // The generic findViewById needs no cast for these assignments.
        progressBar = view.findViewById(R.id.progressBar);

        maxLabel1 = (TextView) view.findViewById(R.id.ymax);
        maxLabel2 = (TextView) view.findViewById(R.id.ymax2);
        maxLabel3 = (TextView) view.findViewById(R.id.ymax3);
        maxLabel4 = (TextView) view.findViewById(R.id.ymax4);
        minLabel = (TextView) view.findViewById(R.id.ymin);

        axisLabel7 = (TextView) view.findViewById(R.id.val7);
        axisLabel6 = (TextView) view.findViewById(R.id.val6);
        axisLabel5 = (TextView) view.findViewById(R.id.val5);
        axisLabel4 = (TextView) view.findViewById(R.id.val4);
        axisLabel3 = (TextView) view.findViewById(R.id.val3);
        axisLabel2 = (TextView) view.findViewById(R.id.val2);
        axisLabel1 = (TextView) view.findViewById(R.id.val1);

        change1hView = (TextView) view.findViewById(R.id.last1h);
        change24hView = (TextView) view.findViewById(R.id.last24h);
        change7dView = (TextView) view.findViewById(R.id.last7d);




        hour6View = (TextView) view.findViewById(R.id.hour6);
        day1View = (TextView) view.findViewById(R.id.day1);
        // Starts with the one-day view marked as selected, so clicking it first does not reload;
        // onComplete moves the mark later.
        selectedRangeView = day1View;

        day7View = (TextView) view.findViewById(R.id.day7);
        day30View = (TextView) view.findViewById(R.id.day30);
        day180View = (TextView) view.findViewById(R.id.day180);
        day365View = (TextView) view.findViewById(R.id.day365);

        view.findViewById(R.id.action_back).setOnClickListener(new BackClickListener());

        radioDay1 = (RadioButton) view.findViewById(R.id.rdBtnDay1);
        radioDay7 = (RadioButton) view.findViewById(R.id.rdBtnDay7);
        radioHour6 = (RadioButton) view.findViewById(R.id.rdBtnHour6);
        radioDay180 = (RadioButton) view.findViewById(R.id.rdBtnDay180);
        radioDay365 = (RadioButton) view.findViewById(R.id.rdBtnDay365);
        radioDay30 = (RadioButton) view.findViewById(R.id.rdBtnDay30);
        radioDayAll = (RadioButton) view.findViewById(R.id.rdBtnDayAll);
        rangeGroup = view.findViewById(R.id.groupRadioButton);
        // Default before the saved timescale is read; renderChart can run from the cache inside
        // loadChart below, so this must be set before any loadChart.
        selectedRadio = radioDay1;
        minPriceView = view.findViewById(R.id.tvChartMinValue);
        maxPriceView = view.findViewById(R.id.tvChartMaxValue);
        change1hArrow = view.findViewById(R.id.last1hImg);
        change24hArrow = view.findViewById(R.id.last24hImg);
        change7dArrow = view.findViewById(R.id.last7dImg);


        // Dark mode gets the dark row color behind the whole screen; every other mode gets the
        // light one.
        if (getActivity() instanceof BasicActivity) {


            if (((BasicActivity) getActivity()).getThemeMode() == ThemeMode.DARK) {

                ((LinearLayout) view.findViewById(R.id.ln_root)).setBackgroundColor(ColorUtils.getColor(getContext(), R.color.row_dark_mode));
            } else {

                ((LinearLayout) view.findViewById(R.id.ln_root)).setBackgroundColor(ColorUtils.getColor(getContext(), R.color.white_smoke));
            }
        }


        themeLayout = (ThemeLinearLayout) view.findViewById(R.id.wrapper_histotical_trending_detail);

        chart = (HistoricalTrendingChart) view.findViewById(R.id.histotical_trending_detail);
        // setupChart must run before any loadChart, because renderChart and setChartData depend on
        // the LineData and styling it installs.
        setupChart();

        if (getActivity() instanceof BasicActivity) {
            if (((BasicActivity) getActivity()).getThemeMode() == ThemeMode.DARK) {


                // The segmented range control takes white as its first color and the theme's
                // primary color as the second.
                rangeGroup.setTintColor(ContextCompat.getColor(getContext(), R.color.white), ContextCompat.getColor(getContext(), R.color.colorPrimary1));
            } else if (((BasicActivity) getActivity()).getThemeMode() == ThemeMode.DEFAULT) {


                rangeGroup.setTintColor(ContextCompat.getColor(getContext(), R.color.white), ContextCompat.getColor(getContext(), R.color.colorPrimaryDefault));
            } else if (((BasicActivity) getActivity()).getThemeMode() == ThemeMode.LIGHT) {

                rangeGroup.setTintColor(ContextCompat.getColor(getContext(), R.color.white), ContextCompat.getColor(getContext(), R.color.colorPrimary2));
            }

        }


        // Everything below reads ticker, so a missing quote leaves a bare screen with no chart or
        // tabs.
        if (ticker != null) {

            String tickerId = ticker.getId();
            ((TextView) view.findViewById(R.id.title_detail)).setText(ticker.getName());
            ((TextView) view.findViewById(R.id.title_detail_01)).setText(ticker.getSymbol());
            ((TextView) view.findViewById(R.id.price)).setText(PriceFormatter.formatValue(ticker, PriceFormatter.Metric.PRICE, SharedPrefs.getCurrency()));
            pairIcon = (ImageView) view.findViewById(R.id.pair_ico);
            // 1000*60*60*72 ms is 72 hours, so this counts the 72-hour periods since the epoch;
            // the logo address changes once per period, and Picasso, which caches by address,
            // loads a new copy then.
            final int N_hours = (int) Math.ceil(System.currentTimeMillis() / (1000 * 60 * 60 * 72));
            final Picasso picasso = Picasso.with(getContext());
            String tickerSym = ticker.getSymbol();
            ((TextView) view.findViewById(R.id.textView_icon_txt)).setText("");
            pairIcon.setBackgroundColor(0);

            // Shows a loading animation as the placeholder until the logo arrives or fails.
            picasso.load("http://api.codehunter.eu/logos/" + tickerSym + ".png?extra=" + N_hours)
                    .placeholder(R.drawable.logo_progress_animation)
                    .into(pairIcon, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                            // logo failed to load: show the symbol instead
                            ((TextView) view.findViewById(R.id.textView_icon_txt)).setText(ticker.getSymbol().length() > 3 ? ticker.getSymbol().substring(0, 3) : ticker.getSymbol());
                            // On failure, a gray oval with up to three letters of the symbol
                            // replaces the logo; "ABCD" shows as "ABC".
                            pairIcon.setBackgroundResource(R.drawable.oval_gray);
                            pairIcon.setImageResource(R.drawable.circle_drawable);
                        }
                    });

            ((BootstrapLabel) view.findViewById(R.id.txt_rank)).setText("Rank " + ticker.getRank());
            // Shows the stored quote's update time until refreshTicker gets a newer one.
            updateDateLabel(ticker.getLastUpdatedMillis());
            refreshTicker(tickerId);
            // The preference stores a string resource id naming the range; when absent it defaults
            // to one day.
            final int timeSpan = SharedPrefs.getInt("defaultChartTimescale", R.string._1_day);

            // Each case loads the chart, sets the matching radio and fills the axis labels. An
            // unknown stored value only selects the one-day radio and loads nothing until the user
            // picks a range.
            switch (timeSpan) {
                case R.string._1_day:
                    final int _24 = 24;
                    loadChart(tickerId, _24);
                    selectedRadio = radioDay1;
                    setAxisLabels(_24);
                    break;

                case R.string._7_day:
                    final int _168 = 168;
                    loadChart(tickerId, _168);
                    selectedRadio = radioDay7;
                    setAxisLabels(_168);
                    break;

                case R.string._30_day:
                    final int _720 = 720;
                    loadChart(tickerId, _720);
                    selectedRadio = radioDay30;
                    setAxisLabels(_720);
                    break;

                case R.string._180_day:
                    final int _4320 = 4320;
                    loadChart(tickerId, _4320);
                    selectedRadio = radioDay180;
                    setAxisLabels(_4320);
                    break;

                case R.string._1_year:
                    final int _8760 = 8760;
                    loadChart(tickerId, _8760);
                    selectedRadio = radioDay365;
                    setAxisLabels(_8760);
                    break;

                case R.string._6_hour:
                    final int _6 = 6;
                    loadChart(tickerId, _6);
                    selectedRadio = radioHour6;
                    setAxisLabels(_6);
                    break;

                default:
                    selectedRadio = radioDay1;
                    break;
            }


            // Each radio listener reacts only to becoming checked, sets selectedRadio before
            // loading so renderChart uses that range's time format, and loads the chart for its
            // hours.
            radioDay1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked) {
                        selectedRadio = radioDay1;
                        loadChart(tickerId, 24);
                    }
                }
            });


            radioDay7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked) {
                        selectedRadio = radioDay7;
                        loadChart(tickerId, 168);
                    }
                }
            });


            radioHour6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked) {
                        selectedRadio = radioHour6;
                        loadChart(tickerId, 6);
                    }
                }
            });


            radioDay180.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked) {
                        selectedRadio = radioDay180;
                        loadChart(tickerId, 4320);
                    }
                }
            });


            radioDay365.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked) {
                        selectedRadio = radioDay365;
                        loadChart(tickerId, 8760);
                    }
                }
            });

            radioDay30.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked) {
                        selectedRadio = radioDay30;
                        loadChart(tickerId, 720);
                    }
                }
            });


            radioDayAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked) {
                        selectedRadio = radioDayAll;
                        // 730*12*30 is 262800 hours for the all-time range. It has no axis label
                        // case and no range view, and it still gets its own cache key.
                        loadChart(tickerId, 730 * 12 * 30);
                    }
                }
            });


            // Each range text view click moves the highlight to itself and loads its range. It
            // does not change selectedRadio, so the time format of the last radio choice stays.
            hour6View.setOnClickListener(new View.OnClickListener() {

                // setBackground needs API 16, which this annotation declares for lint.
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View view) {

                    // Clicking the range already highlighted does nothing, which avoids a reload.
                    if (view.getId() != selectedRangeView.getId()) {

                        selectedRangeView.setBackground(null);
                        hour6View.setBackgroundResource(R.drawable.day_rect);
                        // The tint runs after the resource is set so it colors the new day_rect
                        // drawable with the theme color.
                        tintBackground(hour6View);
                        selectedRangeView = hour6View;
                        loadChart(tickerId, 6);
                    }
                }
            });

            day1View.setOnClickListener(new View.OnClickListener() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View view) {

                    if (view.getId() != selectedRangeView.getId()) {

                        selectedRangeView.setBackground(null);
                        day1View.setBackgroundResource(R.drawable.day_rect);
                        tintBackground(day1View);
                        selectedRangeView = day1View;
                        loadChart(tickerId, 24);
                    }
                }
            });

            day7View.setOnClickListener(new View.OnClickListener() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View view) {

                    if (view.getId() != selectedRangeView.getId()) {

                        selectedRangeView.setBackground(null);
                        day7View.setBackgroundResource(R.drawable.day_rect);
                        tintBackground(day7View);
                        selectedRangeView = day7View;
                        loadChart(tickerId, 168);
                    }
                }
            });

            day30View.setOnClickListener(new View.OnClickListener() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View view) {

                    if (view.getId() != selectedRangeView.getId()) {

                        selectedRangeView.setBackground(null);
                        day30View.setBackgroundResource(R.drawable.day_rect);
                        tintBackground(day30View);
                        selectedRangeView = day30View;
                        loadChart(tickerId, 720);
                    }
                }
            });

            day180View.setOnClickListener(new View.OnClickListener() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View view) {

                    if (view.getId() != selectedRangeView.getId()) {

                        selectedRangeView.setBackground(null);
                        day180View.setBackgroundResource(R.drawable.day_rect);
                        tintBackground(day180View);
                        selectedRangeView = day180View;
                        loadChart(tickerId, 4320);
                    }
                }
            });

            day365View.setOnClickListener(new View.OnClickListener() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View view) {

                    if (view.getId() != selectedRangeView.getId()) {

                        selectedRangeView.setBackground(null);
                        day365View.setBackgroundResource(R.drawable.day_rect);
                        tintBackground(day365View);
                        selectedRangeView = day365View;
                        loadChart(tickerId, 8760);
                    }
                }
            });

            // Fills the change labels from the stored quote; refreshTicker redraws them if a newer
            // quote arrives.
            updateChangeLabels();

            // Tapping the change row toggles between percent and currency display.
            view.findViewById(R.id.last_container).setOnClickListener(new PriceModeToggleListener());

            String currency = SharedPrefs.getCurrency();

            NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());

            nf.setMaximumFractionDigits(0);

            ((TextView) view.findViewById(R.id.rank)).setText(String.valueOf(ticker.getRank()));

            alertButton = (ImageButton) view.findViewById(R.id.imageButton_alert);
            alertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens FlowActivity with the coin's symbol, name, price in the chosen
                    // currency and type 3 as extras.
                    Intent intent = new Intent(getActivity(), FlowActivity.class);
                    intent.putExtra("coinSym", ticker.getSymbol());
                    intent.putExtra("coinName", ticker.getName());
                    intent.putExtra("tickerPrice", ticker.getPrice(SharedPrefs.getCurrency()));
                    intent.putExtra("type", 3);
                    getActivity().startActivity(intent);

                }
            });


            // The tabs are built last and only when the quote exists, because each child fragment
            // is created from the quote's fields.
            setupTabs();
        }

    }

    /**
     * Writes the 1h, 24h and 7d changes as text, arrow and color. Only the text depends on
     * priceMode; arrows and colors follow the sign of the percent changes in both modes. A NaN
     * change matches none of the branches and keeps the previous arrow and color.
     */
    private void updateChangeLabels() {

        if (priceMode == UnitType.FIAT) {

            // In currency mode PriceFormatter builds each change text from the quote for the
            // chosen currency.
            change1hView.setText(PriceFormatter.formatValue(ticker, PriceFormatter.Metric.CHANGE1H, SharedPrefs.getCurrency()));
            change24hView.setText(PriceFormatter.formatValue(ticker, PriceFormatter.Metric.CHANGE24H, SharedPrefs.getCurrency()));
            change7dView.setText(PriceFormatter.formatValue(ticker, PriceFormatter.Metric.CHANGE7D, SharedPrefs.getCurrency()));

            // Up arrow for a rise, down arrow for a fall, and none for exactly zero.
            if (ticker.getPercentChange1h() > 0) {

                change1hArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_up_80ff8e_100));

            } else if (ticker.getPercentChange1h() < 0) {

                change1hArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_down_ffa49e_100));

            } else if (ticker.getPercentChange1h() == 0) {

                change1hArrow.setImageDrawable(null);
            }


            if (ticker.getPercentChange24h() > 0) {

                change24hArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_up_80ff8e_100));

            } else if (ticker.getPercentChange24h() < 0) {

                change24hArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_down_ffa49e_100));

            } else if (ticker.getPercentChange24h() == 0) {

                change24hArrow.setImageDrawable(null);
            }


            if (ticker.getPercentChange7d() > 0) {

                change7dArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_up_80ff8e_100));

            } else if (ticker.getPercentChange7d() < 0) {

                change7dArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_down_ffa49e_100));

            } else if (ticker.getPercentChange7d() == 0) {

                change7dArrow.setImageDrawable(null);
            }

        } else {

            // Positive values get a plus sign and two decimals: 1.234 shows "+1.23%", -0.5 shows
            // "-0.50%" and 0 shows "0.00%".
            change1hView.setText(String.format(Locale.getDefault(), ticker.getPercentChange1h() > 0 ? "+%.2f%%" : "%.2f%%", ticker.getPercentChange1h()));
            change24hView.setText(String.format(Locale.getDefault(), ticker.getPercentChange24h() > 0 ? "+%.2f%%" : "%.2f%%", ticker.getPercentChange24h()));
            change7dView.setText(String.format(Locale.getDefault(), ticker.getPercentChange7d() > 0 ? "+%.2f%%" : "%.2f%%", ticker.getPercentChange7d()));

            if (ticker.getPercentChange1h() > 0) {

                change1hArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_up_80ff8e_100));

            } else if (ticker.getPercentChange1h() < 0) {

                change1hArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_down_ffa49e_100));

            } else if (ticker.getPercentChange1h() == 0) {

                change1hArrow.setImageDrawable(null);
            }


            if (ticker.getPercentChange24h() > 0) {

                change24hArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_up_80ff8e_100));

            } else if (ticker.getPercentChange24h() < 0) {

                change24hArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_down_ffa49e_100));

            } else if (ticker.getPercentChange24h() == 0) {

                change24hArrow.setImageDrawable(null);
            }


            if (ticker.getPercentChange7d() > 0) {

                change7dArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_up_80ff8e_100));

            } else if (ticker.getPercentChange7d() < 0) {

                change7dArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_down_ffa49e_100));

            } else if (ticker.getPercentChange7d() == 0) {

                change7dArrow.setImageDrawable(null);
            }


        }

        // Green for a rise, red for a fall and the neutral settings color for zero, the same in
        // both modes.
        if (ticker.getPercentChange1h() > 0) {
            change1hView.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
        } else if (ticker.getPercentChange1h() < 0) {
            change1hView.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
        } else if (ticker.getPercentChange1h() == 0) {
            change1hView.setTextColor(ContextCompat.getColor(getActivity(), R.color.settings_text_color));
        }

        if (ticker.getPercentChange24h() > 0) {
            change24hView.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
        } else if (ticker.getPercentChange24h() < 0) {
            change24hView.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
        } else if (ticker.getPercentChange24h() == 0) {
            change24hView.setTextColor(ContextCompat.getColor(getActivity(), R.color.settings_text_color));

        }

        if (ticker.getPercentChange7d() > 0) {
            change7dView.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
        } else if (ticker.getPercentChange7d() < 0) {
            change7dView.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
        } else if (ticker.getPercentChange7d() == 0) {
            change7dView.setTextColor(ContextCompat.getColor(getActivity(), R.color.settings_text_color));
        }
    }

    /**
     * Asks the alerts page to reload its alerts. The adapter must already exist, which happens
     * only after setupTabs runs.
     */
    public void refreshAlerts() {


        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {

            // Page 3 is the alerts page because setupTabs adds the pages in a fixed order with
            // AlertsFragment fourth.
            AlertsFragment fragment = (AlertsFragment) ((FragmentListAdapter) viewPager.getAdapter()).getItem(3);
            fragment.refreshAlerts();

        }
    }


    /**
     * Builds the four child pages from the quote, ties the tab bar to the pager, gives each tab an
     * icon and an equal share of the width, and colors the bar for the theme. It uses getView(),
     * which is already set when onViewCreated runs.
     */
    private void setupTabs() {

        FragmentListAdapter adapter = new FragmentListAdapter(getChildFragmentManager());

        // The order here decides the tab indexes: 0 info, 1 exchanges, 2 favorite, 3 alerts, which
        // the icon calls and refreshAlerts depend on.
        adapter.addFragment(InfoFragment.newInstance(ticker.getSymbol()));
        adapter.addFragment(ExchangesFragment.newInstance(ticker.getSymbol()));
        adapter.addFragment(FavoriteFragment.newInstance(ticker.getSymbol(),ticker.getName(),ticker.getId()));
        adapter.addFragment(AlertsFragment.newInstance(ticker.getName(),ticker.getSymbol()));


        viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // Pages up to two away from the current one stay alive, so switching between neighbouring
        // tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);

        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);


        // getTabAt works for 0 to 3 only because setupWithViewPager created one tab per page.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_info_24_white);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_shop_24_white);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_favorite_white_24);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_alarm_white_24);

        // The first child of the TabLayout is the strip holding the tab views; a weight of 1 on
        // each splits the width equally.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = tabLayout.getTabCount();


        for (int j = 0; j < tabsCount; j++) {
            View tabViewChild = vg.getChildAt(j);
            android.widget.LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabViewChild.getLayoutParams();
            layoutParams.weight = 1;
            tabViewChild.setLayoutParams(layoutParams);
        }

        // Without a BasicActivity host the tab bar keeps its layout background.
        if (getActivity() instanceof BasicActivity) {

            ThemeMode mode = ((BasicActivity) getActivity()).getThemeMode();
            if (mode == ThemeMode.DARK) {
                tabLayout.setBackgroundResource(R.color.colorPrimaryDark);
            } else if (mode == ThemeMode.DEFAULT) {
                tabLayout.setBackgroundResource(R.color.colorPrimaryDarkDefault);
            } else if (mode == ThemeMode.LIGHT) {
                tabLayout.setBackgroundResource(R.color.colorPrimaryDark2);
            }

        }

    }

    /**
     * Styles the chart once per view. It installs an empty LineData so setChartData always finds
     * one, and hides the legend, the x-axis, the right axis and the left axis labels, since the
     * layout's own text views show times and prices.
     */
    private void setupChart() {

        // The chart background follows the theme mode with the same colors tintBackground uses for
        // the range views.
        if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.LIGHT)) {

            chart.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary2));

        } else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DARK)) {

            chart.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary1));

        } else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DEFAULT)) {

            chart.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        }


        // Zero offsets let the line fill the whole view, since no axis labels need room.
        chart.setViewPortOffsets(0, 0, 0, 0);
        int darkGray = ContextCompat.getColor(getContext(), R.color.grey_400);
        // The y-axis range is recomputed from the data in view, so zooming or dragging rescales
        // the line.
        chart.setAutoScaleMinMaxEnabled(true);
        chart.setNoDataText("");

        // no description text
        Description desc = new Description();
        desc.setText("");
        chart.setDescription(desc);

        // Dragging moves the highlight, and the marker view below shows that point's details.
        chart.setHighlightPerDragEnabled(true);
        chart.setTouchEnabled(true);

        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        chart.setDrawGridBackground(false);
        // Double tap zoom is off; pinch zoom scales both axes together.
        chart.setDoubleTapToZoomEnabled(false);

        chart.setPinchZoom(true);

        // custom marker shown on highlighted values
        HistoricalTrendingMarkerView mv = new HistoricalTrendingMarkerView(getContext());

        chart.setMarker(mv);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTypeface(Typeface.DEFAULT);
        l.setTextColor(Color.WHITE);

        // The legend is styled and then disabled, so it is not drawn.
        l.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTypeface(Typeface.DEFAULT);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(false);

        xAxis.setAvoidFirstLastClipping(true);
        // The x-axis is disabled; times appear only in the seven axis label views below the chart.
        xAxis.setEnabled(false);


        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(Typeface.DEFAULT);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setGridColor(Color.WHITE);
        leftAxis.setTextColor(Color.WHITE);


        // Grid lines stay on as white horizontal guides; renderChart sets five of them to match
        // the price labels.
        leftAxis.setDrawGridLines(true);
        leftAxis.setEnabled(true);

        // hide the left axis labels
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "";
            }
        });

        // Only the left axis is used, matching the LEFT dependency set in createDataSet.
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);


        LineData data = chart.getLineData();
        if (data == null) {
            data = new LineData();
        }
        // setData runs even when the chart already had data, so the chart always holds a LineData
        // from here on.
        chart.setData(data);
        chart.setRealTimeChart(false);

    }
}
