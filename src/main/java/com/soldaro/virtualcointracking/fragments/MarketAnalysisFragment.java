/*
 * Builds a market analysis screen with four parts: a pie of coin dominance, a line chart that
 * pairs total market cap with 24h volume, a chart with one dominance line per coin, and a sortable
 * table of the cached quotes. onCreateView reads the cached bitcoin price. onViewCreated turns
 * that price, or a stored rate, into currencyFactor, sets up the charts and then binds the range
 * buttons. bindCapViews and bindVolumeViews load the 30-day range at once and load again whenever
 * another range button is checked. Each load first looks in Realm for ChartObject series saved
 * under range-specific ids, and plots them if they are fresh or the device is offline. Otherwise
 * it fetches the series from the graph API, saves what it parsed and plots it in onNext. The cap
 * path carries extremes from parsing to plotting in the fields maxValue and minValue.
 */
package com.soldaro.virtualcointracking.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.FlowActivity;
import com.soldaro.virtualcointracking.activities.superclasses.BasicActivity;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.data.ChartObject;
import com.soldaro.virtualcointracking.data.RealmFloat;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.network.model.response.CoinPriceHistory;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.network.model.response.MarketData;
import com.soldaro.virtualcointracking.remote.NetworkMonitor;
import com.soldaro.virtualcointracking.theme.ThemeMode;
import com.soldaro.virtualcointracking.widgets.custom_views.HistoricalTrendingChart;
import com.soldaro.virtualcointracking.widgets.custom_views.HistoricalTrendingChartType02;
import com.soldaro.virtualcointracking.widgets.custom_views.HistoricalTrendingMarkerView;
import com.soldaro.virtualcointracking.widgets.custom_views.TrendLineDataSet;
import com.wang.avi.AVLoadingIndicatorView;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.TableDataAdapter;
import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;
import de.codecrafters.tableview.toolkit.TableDataRowBackgroundProviders;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmList;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The plotting and data-set methods cast getActivity() to BasicActivity without a check, so any
 * chart drawing needs a BasicActivity host. onViewCreated only tints when the host is one, and
 * works with other hosts.
 */
public class MarketAnalysisFragment extends Fragment {
    /**
     * Target of every updatePieChart call, which fills it with the newest dominance value of each
     * coin from a volume load.
     */
    private PieChart capsPieChart;
    private PieChart volumesPieChart;
    /**
     * The two segmented groups are only tinted by theme in onViewCreated. The range buttons are
     * found and listened to separately, by id, in the bind methods.
     */
    private SegmentedGroup totalCapGroup;
    private SegmentedGroup totalVolumeGroup;

    // show histories
    private HistoricalTrendingChart capChart;
    /**
     * After a full dominance load it holds one line per coin, eleven in all, each coloured from
     * coinColors by its position.
     */
    private HistoricalTrendingChartType02 volumeChart;

    /**
     * Five-column table of every cached quote. Rows sort by the comparators set in onViewCreated,
     * and a tap opens the coin's details.
     */
    private SortableTableView<CoinQuote> bestTable;
    /**
     * Parent of the axis-label TextViews that both plot methods write. It has to be found before
     * bindCapViews and bindVolumeViews run, because a fresh cache is plotted synchronously inside
     * them.
     */
    private LinearLayout dataLayout;
    private AVLoadingIndicatorView progressBar;

    private ArrayList<PieEntry> capPieEntries;
    /**
     * Reused across loads: it is cleared and then refilled with one slice per coin before each
     * updatePieChart call.
     */
    private ArrayList<PieEntry> dominancePieEntries;
    private ArrayList<PieEntry> volumePieEntries;

    /**
     * Index i names series i of every dominance load. The order matches the Realm ids queried in
     * loadVolumeData and the series built in its network map. Pie slices and line labels both read
     * their names from here. It has eleven entries, so a twelfth series would run past the end.
     */
    private String[] coinNames = new String[]{"Bitcoin", "Ethereum", "Bitcoin Cash",
            "Lite Coin", "Ripple", "Dash", "NEM", "Monero", "IOTA", "NEO", "Others"};

    /**
     * One colour per index, parallel to coinNames. createPieDataSet uses slice index i, while the
     * dominance chart uses loadLevel - 1, so loadLevel 1 gets the first colour.
     */
    private String[] coinColors = new String[]{"#f7931a", "#454a75", "#438d2c", "#838383", "#0ba2db",
            "#727272", "#fabe00", "#ff6600", "#ea4335", "#a8d810", "#dddddd"};
    /**
     * Multiplier from stored USD amounts to the display currency, set in onViewCreated: 1 for USD,
     * 1 / btcPriceUsd for BTC, and the stored rate for any other code. For example, a bitcoin
     * price of 40000 gives 0.000025, so a cap of 80,000,000,000 shows as 2,000,000.
     */
    private double currencyFactor = 1.f;
    /**
     * Read in onCreateView from the cached bitcoin quote, which runs before onViewCreated divides
     * by it.
     */
    private double btcPriceUsd = 1.f;
    /**
     * Display currency code, read once from SharedPrefs in onViewCreated. plotCapHistory reads the
     * preference again for its tooltip rate.
     */
    private String currency;

    /**
     * Extremes collected while parsing network cap and volume data, or while plotting cached
     * ones. They are reset to 0 and 1 after each pair of plots.
     */
    private float maxValue = 0.f, minValue = 1.f;

    // table for best coins in the market
    private static final int[] rangeLabelIds = new int[]{R.string.empty_string,
            R.string.empty_string,
            R.string.last1h,
            R.string.last24h,
            R.string.last7d};

    // graph detailed for cap and volume
    private List<RadioButton> volumeRadioButtons, capRadioButtons;
    /**
     * Has to be set before any plot, because plotCapHistory and plotVolumeHistory switch on these
     * ids to pick the tooltip date format. The bind methods set both to the 30-day button before
     * their first load.
     */
    private RadioButton selectedCapRadio, selectedVolumeRadio;

    // valiable for volume graphic
    private TextView volumeCurrentValue;
    private TextView volumeLabel;
    private AVLoadingIndicatorView volumeProgressBar;

    // valiable for cap graphic
    private TextView capCurrentValue;
    private TextView capLabel;
    private AVLoadingIndicatorView capProgressBar;

    /**
     * Orders quotes by 7-day change, largest first. onViewCreated attaches it to table column 4.
     */
    private static class MarketCapDescComparator implements Comparator<CoinQuote> {

        @Override
        public int compare(CoinQuote e1, CoinQuote e2) {
            return compareByMarketCap(e1, e2);
        }

        public int compareByMarketCap(CoinQuote e1, CoinQuote e2) {
            // The arguments are swapped to get descending order. For 5.0 against 2.0,
            // Float.compare(2.0, 5.0) is negative, so the 5.0 row comes first. Float.compare
            // treats NaN as larger than any number, so a NaN change sorts to the top.
            return Float.compare(e2.getPercentChange7d(), e1.getPercentChange7d());
        }
    }

    /**
     * Orders quotes by 1-hour change, largest first. It is attached to table column 2.
     */
    private static class VolumeDescComparator implements Comparator<CoinQuote> {

        @Override
        public int compare(CoinQuote e1, CoinQuote e2) {
            return compareByVolume(e1, e2);
        }

        public int compareByVolume(CoinQuote e1, CoinQuote e2) {
            // Same swapped-argument descending order as the 7-day comparator, applied to the 1h
            // change.
            return Float.compare(e2.getPercentChange1h(), e1.getPercentChange1h());
        }
    }

    /**
     * Orders quotes by 24-hour change, largest first. It is attached to table column 3.
     */
    private static class ChangeDescComparator implements Comparator<CoinQuote> {

        @Override
        public int compare(CoinQuote e1, CoinQuote e2) {
            return compareByChange(e1, e2);
        }

        public int compareByChange(CoinQuote e1, CoinQuote e2) {
            // Swapped arguments again: a 24h change of 10.0 sorts above 3.5, and NaN sorts above
            // both.
            return Float.compare(e2.getPercentChange24h(), e1.getPercentChange24h());

        }
    }

    /**
     * Clearing the menu after the superclass call removes every item already in it, so this screen
     * shows no options. The callback only runs because onViewCreated calls
     * setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menu.clear();
    }


    /**
     * The list fields are created here, before the view exists, because bindCapViews and
     * bindVolumeViews append to the radio lists and the pie code fills the entry lists during
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        { // init
            volumeRadioButtons = new ArrayList<>();
            capRadioButtons = new ArrayList<>();
            capPieEntries = new ArrayList<>();
            dominancePieEntries = new ArrayList<>();
            volumePieEntries = new ArrayList<>();

            RealmManager realmManager = RealmManager.getInstance();
            // Looks up the cached bitcoin quote so that onViewCreated can build the BTC factor
            // from its USD price. findFirst returns null when no bitcoin row is in Realm, so the
            // next line needs that row to be stored already.
            CoinQuote btc = realmManager.getRealm()
                    .where(CoinQuote.class)
                    .equalTo("id", "bitcoin")
                    .findFirst();
            btcPriceUsd = btc.getPrice("USD");
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_marketanalysis, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        // For BTC the factor is the inverse of the bitcoin USD price, because stored amounts are
        // in USD. Any code other than USD and BTC takes the stored rate, and USD keeps the field's
        // initial 1.
        currency = SharedPrefs.getCurrency();
        if (currency.equals("BTC")) {
            // The quotient is narrowed to float before it is stored in the double field. For a
            // price of 40000, it stores about 0.000025.
            currencyFactor = (float) (1.0 / btcPriceUsd);
        } else if (!currency.equals("USD")) {
            currencyFactor = SharedPrefs.getRateToUsd(currency);
        }
        capsPieChart = view.findViewById(R.id.chartCaps);
        volumesPieChart = view.findViewById(R.id.chartVolumes);
        { // group radio buttons
            totalCapGroup = view.findViewById(R.id.groupRadioButtonTotalCap);
            totalVolumeGroup = view.findViewById(R.id.groupRadioButtonTotalVolume);
            capChart = view.findViewById(R.id.histotical_totalmarketcap);
            volumeChart = view.findViewById(R.id.histotical_trending_totalvolume);

            // Both charts have to be set up before the bind calls below, because the first loads
            // add data sets to the LineData that these setup calls install.
            setupCapChart(capChart);
            setupVolumeChart(volumeChart);

            BasicActivity basicActivity = null;
            // Tinting only happens for a BasicActivity host. Each of the three themes pairs its
            // own primary colour with white, and any other theme leaves the groups untinted.
            if (getActivity() instanceof BasicActivity) {

                basicActivity = (BasicActivity) getActivity();
                ThemeMode theme = basicActivity.getThemeMode();
                if (theme == ThemeMode.DARK) {

                    totalVolumeGroup.setTintColor(ContextCompat.getColor(getContext(), R.color.colorPrimary1),
                            ContextCompat.getColor(getContext(), R.color.white));

                    totalCapGroup.setTintColor(ContextCompat.getColor(getContext(), R.color.colorPrimary1),
                            ContextCompat.getColor(getContext(), R.color.white));
                } else if (theme == ThemeMode.DEFAULT) {

                    totalVolumeGroup.setTintColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDefault),
                            ContextCompat.getColor(getContext(), R.color.white));

                    totalCapGroup.setTintColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDefault),
                            ContextCompat.getColor(getContext(), R.color.white));

                } else if (theme == ThemeMode.LIGHT) {

                    totalVolumeGroup.setTintColor(ContextCompat.getColor(getContext(), R.color.colorPrimary2),
                            ContextCompat.getColor(getContext(), R.color.white));

                    totalCapGroup.setTintColor(ContextCompat.getColor(getContext(), R.color.colorPrimary2),
                            ContextCompat.getColor(getContext(), R.color.white));
                }
            }
        }

        dataLayout = view.findViewById(R.id.dataLayout);

        progressBar = view.findViewById(R.id.progressBar);

        { // bind views
            // Order matters here. Each bind call loads the 30-day range at once, and when the
            // cache is fresh it plots synchronously, reading capChart, volumeChart and dataLayout,
            // which are all set above.
            bindCapViews(view);
            bindVolumeViews(view);
        }
        // Only columns 2 to 4 get comparators here. Name and price, in columns 0 and 1, get none.
        bestTable = view.findViewById(R.id.tableBest);
        { // set comparator for columns
            // compare desc by 1h change column
            bestTable.setColumnComparator(2, new VolumeDescComparator());
            // compare desc by 24h change column
            bestTable.setColumnComparator(3, new ChangeDescComparator());
            // compare desc by 7d change column
            bestTable.setColumnComparator(4, new MarketCapDescComparator());
        }
        {
            // header adapter
            SimpleTableHeaderAdapter rangesTableHeaderAdapter = new SimpleTableHeaderAdapter(getActivity(), rangeLabelIds);
            // The first two header labels are the empty_string resource, so the name and price
            // columns have blank headings. The header uses the same 4/10 padding as the data cells
            // in BestCoinsAdapter.
            rangesTableHeaderAdapter.setTextSize(14);

            rangesTableHeaderAdapter.setPaddings(4, 10, 4, 10);

            bestTable.setHeaderAdapter(rangesTableHeaderAdapter);

            // column model (more weight for the first two columns)
            final TableColumnWeightModel columnModel = new TableColumnWeightModel(5);
            // The weights 2, 2, 1, 1, 1 add up to 7, so name and price each take 2/7 of the width
            // and each change column takes 1/7.
            columnModel.setColumnWeight(0, 2);
            columnModel.setColumnWeight(1, 2);
            columnModel.setColumnWeight(2, 1);
            columnModel.setColumnWeight(3, 1);
            columnModel.setColumnWeight(4, 1);
            bestTable.setColumnModel(columnModel);
            // Rows alternate between the two table colours by row position.
            bestTable.setDataRowBackgroundProvider(TableDataRowBackgroundProviders.alternatingRowColors(
                    ContextCompat.getColor(getActivity(), R.color.table_color1),
                    ContextCompat.getColor(getActivity(), R.color.table_color2)));

            // Each tap on a row goes to RowClickListener with that row's quote.
            bestTable.addDataClickListener(new RowClickListener());
            // copyFromRealm returns unmanaged copies. The adapter therefore holds a snapshot of
            // every cached quote at this moment, and later Realm writes do not change the table.
            bestTable.setDataAdapter(new BestCoinsAdapter(RealmManager.getInstance().getRealm()
                    .copyFromRealm(RealmManager.getInstance().getRealm().where(CoinQuote.class).findAll())));
        }
    }

    /**
     * Rows of the best-coins table, one per cached coin: name, price in the display currency and
     * the 1h, 24h and 7d changes, matching the header's five columns.
     */
    private class BestCoinsAdapter extends TableDataAdapter<CoinQuote> {

        BestCoinsAdapter(List<CoinQuote> coins) {
            super(getActivity(), coins);
        }

        @Override
        public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
            CoinQuote coin = getRowData(rowIndex);
            TextView cell = new TextView(getContext());
            cell.setPadding(4, 10, 4, 10);
            switch (columnIndex) {
                case 0:
                    cell.setText(coin.getName());
                    break;
                case 1:
                    // The price is taken in the display currency code from the quote itself, not
                    // through currencyFactor.
                    cell.setText(MainApplication.formatAmount(coin.getPrice(currency), currency, false));
                    break;
                case 2:
                    // Changes are printed with two decimals in the device locale. For example, 1.5
                    // shows as 1.50%, or as 1,50% in a locale that uses a decimal comma.
                    cell.setText(String.format(Locale.getDefault(), "%.2f%%", coin.getPercentChange1h()));
                    break;
                case 3:
                    cell.setText(String.format(Locale.getDefault(), "%.2f%%", coin.getPercentChange24h()));
                    break;
                default:
                    cell.setText(String.format(Locale.getDefault(), "%.2f%%", coin.getPercentChange7d()));
                    break;
            }
            return cell;
        }
    }

    /**
     * Builds a data set from the slices, adds a PercentFormatter and redraws capsPieChart.
     * setupPieChart runs on every call, so the chart settings and a new marker view are applied
     * again on each update.
     */
    private void updatePieChart(ArrayList<PieEntry> result, String symbol) {

        PieDataSet pieDataSet = createPieDataSet(result);

        PieData data = new PieData(pieDataSet);
        // Because setupPieChart turns on percent values, each slice shows its share of the total
        // rather than its raw value. Values of 3 and 1 show as 75% and 25%.
        data.setValueFormatter(new PercentFormatter());

        setupPieChart(capsPieChart);

        pieDataSet.notifyDataSetChanged();
        capsPieChart.notifyDataSetChanged();
        // Setting the data and then invalidating redraws the chart with the new slices.
        // setupPieChart has already cleared highlights, so a highlighted slice from the last
        // update does not carry over.
        capsPieChart.setData(data);
        capsPieChart.invalidate();
    }

    /**
     * Slice i gets colour coinColors[i], so more than eleven entries would throw
     * ArrayIndexOutOfBoundsException. Each entry also gets the same seven-slot data list that the
     * line entries carry: time, value, type, blank, circle colour, isMin, isMax.
     */
    private PieDataSet createPieDataSet(List<PieEntry> entries) {

        List<Integer> colors = new ArrayList<>();
        int index = 0;
        for (PieEntry entry : entries) {
            colors.add(Color.parseColor(coinColors[index]));
            List<Object> dataList = new ArrayList<>();
            // The value slot holds the raw slice value, not the percentage drawn on the slice. For
            // example, 52.3 becomes "52.3 %".
            String valuePrice = String.valueOf(entry.getValue()) + " %";
            dataList.add("");// time
            dataList.add(valuePrice); // value
            dataList.add(entry.getLabel()); // type
            dataList.add("");
            dataList.add(coinColors[index]);// circle_color
            dataList.add(false); // isMin
            dataList.add(false); // isMax

            entry.setData(dataList);
            index++;
        }
        // The label is null because setupPieChart hides the legend, and slice names come from the
        // entry labels.
        PieDataSet pieDataSet = new PieDataSet(entries, null);

        pieDataSet.setDrawValues(true);
        // A tapped slice is pushed out by 5 units, with a 1-unit gap between slices.
        pieDataSet.setSelectionShift(5f);
        pieDataSet.setSliceSpace(1f);
        pieDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        pieDataSet.setValueTextSize(11f);
        pieDataSet.setValueTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        pieDataSet.setColors(colors);
        return pieDataSet;
    }

    /**
     * Builds a dominance series from [timestamp, value] rows and saves it under "dominance" +
     * coinId + hours, e.g. "dominancebitcoin720". An empty history returns a ChartObject that has
     * no volumes set and is not saved.
     */
    private ChartObject buildTrendSeries(List<List<String>> valuesHistory, final String coinId, final int hours) {

        final ChartObject trendingCap = new ChartObject();
        RealmList<RealmFloat> trendingCapVolumes = new RealmList<>();
        long lastUpdate = 0;
        // An empty history skips all of this, including the last-row read below, which would
        // otherwise ask for index -1.
        if (valuesHistory.size() > 0) {
            for (int i = 0; i < valuesHistory.size(); i++) {
                try {
                    // Column 1 holds the value and column 0 the timestamp. A row that fails to
                    // parse is printed and skipped, and a zero value is skipped without a message.
                    float capValue = Float.parseFloat(valuesHistory.get(i).get(1));
                    if (Float.compare(capValue, 0) != 0) {// skip zero values
                        // lastUpdate keeps the timestamp of the first non-zero row only. Once it
                        // is set, later rows leave it alone.
                        if (Float.compare(lastUpdate, 0) == 0) {
                            lastUpdate = Long.parseLong(valuesHistory.get(i).get(0));
                        }
                        trendingCapVolumes.add(new RealmFloat(capValue));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // firstTimestamp comes from the last row whatever that row's value is. This parse is
            // outside the try, so a non-numeric timestamp there throws out of the method.
            long firstTimestamp = Long.parseLong(valuesHistory.get(valuesHistory.size() - 1).get(0));

            trendingCap.setVolumes(trendingCapVolumes);
            trendingCap.setLastUpdate(lastUpdate);
            trendingCap.setFirstTimestamp(firstTimestamp);
            final String chartId = "dominance" + coinId + String.valueOf(hours);
            trendingCap.setCoinId(chartId);
            // lastTimestamp is the save time. loadVolumeData compares it against one hour to
            // decide whether the series is still fresh.
            trendingCap.setLastTimestamp(System.currentTimeMillis());
            Realm realm = null;
            // copyToRealmOrUpdate replaces an object stored under the same primary key, so
            // reloading a range overwrites its series instead of adding another. A failed write is
            // only printed, and the built object is still returned and plotted.
            try {
                realm = RealmManager.getDefaultRealm();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {

                        realm.copyToRealmOrUpdate(trendingCap);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (realm != null) {
                    // The Realm instance opened for this write is closed here whether or not the
                    // transaction succeeded.
                    realm.close();

                }
            }
        }

        return trendingCap;
    }

    private void prepareDateFormat(int hours) {

        Date today = new Date();
        long todayTimestamp = today.getTime();
        final SimpleDateFormat dateFormat = (hours <= 30 * 24) ? new SimpleDateFormat("dd MMM", Locale.getDefault())
                : new SimpleDateFormat("MMM", Locale.getDefault());
    }

    /**
     * Turns one stored series into chart entries and adds them to capChart as a data set. growLoad
     * 1 is the market-cap line and any other value is the volume line; this choice sets the label,
     * the colours and which total TextView is updated. loadCapData calls it twice per load, cap
     * first and then volume, into the same cleared LineData.
     */
    private void plotCapHistory(int hours, int growLoad, ChartObject trendingCaps) {
        prepareDateFormat(hours);
        // min starts at a large constant and max at zero. The scan below moves them to the series'
        // extremes.
        float min = 3.4534533E14f;
        float max = 0.f;
        int minCount = 0, maxCount = 0;
        List<Float> currentObjects = new ArrayList<Float>(trendingCaps.getVolumes().size());
        Iterator volumeIterator = trendingCaps.getVolumes().iterator();
        // period is the span from the first non-zero sample (lastUpdate) to the last row
        // (firstTimestamp), in the API's timestamp units. The point times below are spread evenly
        // across it.
        long period = trendingCaps.getFirstTimestamp() - trendingCaps.getLastUpdate();
        long aboutDays = TimeUnit.HOURS.toMillis(hours);
        float currentPercent = 100.f - period * 100.f / aboutDays;
        int growthPercent = 0;
        if (currentPercent < 5) {
            growthPercent = -1;
        } else if (currentPercent == 5) {
            growthPercent = 0;
        } else {
            growthPercent = 1;
        }
        // Tooltip dates show the full date, and for the 7, 30 and 180 day ranges also a short
        // time.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        // startTimestamp is when the series was saved, so the newest point is dated at save time
        // and older points are counted back from it.
        long startTimestamp = trendingCaps.getLastTimestamp();

        List<Entry> histories = new ArrayList<>();

        // One pass copies the values into a list and finds the series minimum and maximum used for
        // the flags and labels below.
        while (volumeIterator.hasNext()) {
            float item = ((RealmFloat) volumeIterator.next()).getValue();
            currentObjects.add(item);
            if (Float.compare(item, max) > 0) {
                max = item;
            }
            if (Float.compare(item, min) < 0) {
                min = item;
            }
        }
        // get currency rate.
        float currencyRate = 1.f;
        String currencyFrom = SharedPrefs.getCurrency().toUpperCase();
        // Tooltip values use this rate: 1 for USD and, for BTC, the field currencyFactor that the
        // axis labels below use too.
        if (currencyFrom.equals("USD") || currencyFrom.equals("BTC")) {
            currencyRate = (float) currencyFactor;
        } else {
            currencyRate = SharedPrefs.getRateToUsd(currencyFrom);
        }

        // Each point is placed by going back from startTimestamp by a share of period. The share
        // falls in a straight line from all of period at i = 0 to none at the last index. With 5
        // points and period 100, i = 2 gives indexRatio 50 and a timestamp of startTimestamp - 50.
        // With a single point, 0.0/0 is NaN, which casts to 0, so that point lands on
        // startTimestamp.
        for (int i = 0; i < currentObjects.size(); i++) {
            Float objCurrentPrice = currentObjects.get(i);
            int pricesCount = currentObjects.size();
            Date startDate = new Date();
            double indexRatio = 100.0 - ((100.0 * i) / (pricesCount - 1));
            long timestampRatio = (long) (period * indexRatio / 100);

            long timestamp = startTimestamp - timestampRatio;
            startDate.setTime(timestamp);
            String updateTime = "";
            // Any selected button other than the five listed leaves updateTime empty.
            switch (selectedCapRadio.getId()) {
                case R.id.rdBtnTotalCapDay7:
                case R.id.rdBtnTotalCapDay30:
                case R.id.rdBtnTotalCapDay180:
                    updateTime = dateFormat.format(startDate) + " " + timeFormat.format(startDate);
                    break;
                case R.id.rdBtnTotalCapYear1:
                case R.id.rdBtnTotalCapYear3:
                    updateTime = dateFormat.format(startDate);
                    break;

            }

            // Only the tooltip text is converted; the entry's y value stays in the stored unit.
            // For example, 2,000 with a rate of 0.5 reads as 1,000 in the tooltip, while the line
            // is still drawn at 2,000.
            String valueText = MainApplication.formatAmount(currentObjects.get(i) * currencyRate, currencyFrom, false);
            Entry entry = new Entry(i, objCurrentPrice);
            List<Object> dataList = new ArrayList<>();
            dataList.add(updateTime); // time
            dataList.add(valueText); // value
            // growLoad also sets the type slot that the entry carries with it.
            String type = growLoad == 1 ? "Market Cap" : "24h Vol";
            dataList.add(type); // type
            dataList.add("");
            String circleColor = "";
            // The circle colour follows the host theme. A theme other than the three listed leaves
            // it as an empty string.
            if (growLoad == 1) {
                if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.LIGHT)) {
                    // circle color of the cap line
                    circleColor = "#86edb2";
                } else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DARK)) {
                    circleColor = "#FF2C363B";
                } else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DEFAULT)) {
                    circleColor = "#044478";
                }
            } else {

                if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.LIGHT)) {
                    // circle color of the volume line
                    circleColor = "#00695c";
                } else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DARK)) {
                    circleColor = "#bdbdbd";
                } else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DEFAULT)) {
                    circleColor = "#37474f";
                }
            }
            dataList.add(circleColor);// circle_color
            // view for min / max value
            if (objCurrentPrice.floatValue() == min && max != min && minCount == 0) {
                dataList.add(true); // isMin
                dataList.add(false); // isMax
                minCount++;
                String minText = valueText + " " + updateTime;
            } else if (objCurrentPrice.floatValue() == max && max != min && maxCount == 0) {
                dataList.add(false); // isMin
                dataList.add(true); // isMax
                maxCount++;
                String maxText = valueText + " " + updateTime;
            } else {
                dataList.add(false); // isMin
                dataList.add(false); // isMax
            }
            entry.setData(dataList);
            histories.add(entry);
        }
        // addCapDataSet adds this line on top of any already in the chart, so the second call of a
        // pair puts the volume line beside the cap line.
        addCapDataSet(capChart, histories, growLoad);
        {
            if (capChart != null) {
                // setLabelCount(5, true) forces five evenly spaced grid lines, which split the
                // axis into quarters like the five values written below.
                capChart.getAxisLeft().setLabelCount(5, true);
                capChart.animateXY(1500, 1000);
                capChart.notifyDataSetChanged();
                capChart.invalidate();
            }
            // The three middle axis labels are quarters between the fields minValue and maxValue,
            // not between the local min and max. For minValue 0 and maxValue 200 they are 150, 100
            // and 50. A cached plot finds them reset and widens them to its own series here.
            maxValue = Math.max(maxValue, max);
            // On the cached path the fields start at 0 and 1. A cap series from 100 to 300
            // therefore gives maxValue 300 while minValue stays at 1, and div1 = 299 * 0.75 + 1 =
            // 225.25.
            minValue = Math.min(minValue, min);
            float div1 = (maxValue - minValue) * 0.75f + minValue;
            float div2 = (maxValue - minValue) * 0.5f + minValue;
            float div3 = (maxValue - minValue) * 0.25f + minValue;

            ((TextView) dataLayout.findViewById(R.id.totalCap_ymax)).setText(MainApplication.formatAmount(max * currencyFactor, currency, true));
            ((TextView) dataLayout.findViewById(R.id.totalCap_ymax2)).setText(MainApplication.formatAmount(div1 * currencyFactor, currency, true));
            ((TextView) dataLayout.findViewById(R.id.totalCap_ymax3)).setText(MainApplication.formatAmount(div2 * currencyFactor, currency, true));
            ((TextView) dataLayout.findViewById(R.id.totalCap_ymax4)).setText(MainApplication.formatAmount(div3 * currencyFactor, currency, true));
            ((TextView) dataLayout.findViewById(R.id.totalCap_ymin)).setText(MainApplication.formatAmount((min) * currencyFactor, currency, true));

            // The headline total is the newest stored value converted by currencyFactor: the cap
            // goes to totalMarketCap and the volume to totalVolume. Both calls of a pair write the
            // same five axis TextViews, so the values left showing are those of the volume call.
            if (growLoad == 1) {
                ((TextView) getView().findViewById(R.id.totalMarketCap)).setText(MainApplication.formatAmount(trendingCaps.getVolumes().last().getValue() * currencyFactor, currency, true));
            } else {
                ((TextView) getView().findViewById(R.id.totalVolume)).setText(MainApplication.formatAmount(trendingCaps.getVolumes().last().getValue() * currencyFactor, currency, true));
            }
        }
    }

    /**
     * Builds entries for one coin's dominance series the same way plotCapHistory does, and adds
     * them to volumeChart in colour coinColors[loadLevel - 1] under the given label. The tooltip
     * shows the raw value with a percent sign. The axis TextViews always read 100% down to 0% in
     * quarters, whatever the data.
     */
    private void plotVolumeHistory(int hours, int loadLevel, String label, ChartObject trendingCaps) {
        prepareVolumeDateFormat(hours);
        float min = 3.4534533E14f;
        float max = 0.f;
        int minCount = 0, maxCount = 0;
        List<Float> currentObjects = new ArrayList<Float>(trendingCaps.getVolumes().size());
        Iterator volumeIterator = trendingCaps.getVolumes().iterator();
        // Same period and point spacing as in plotCapHistory: from the first non-zero sample to
        // the last row.
        long period = trendingCaps.getFirstTimestamp() - trendingCaps.getLastUpdate();
        long aboutDays = TimeUnit.HOURS.toMillis(hours);
        float currentPercent = 100.f - period * 100.f / aboutDays;
        int growthPercent = 0;
        if (currentPercent < 5) {
            growthPercent = -1;
        } else if (currentPercent == 5) {
            growthPercent = 0;
        } else {
            growthPercent = 1;
        }
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        long startTimestamp = trendingCaps.getLastTimestamp();

        List<Entry> histories = new ArrayList<>();

        while (volumeIterator.hasNext()) {
            float item = ((RealmFloat) volumeIterator.next()).getValue();
            currentObjects.add(item);
            if (Float.compare(item, max) > 0) {
                max = item;
            }
            if (Float.compare(item, min) < 0) {
                min = item;
            }
        }
        // get currency rate.
        float currencyFactor = 1.f;
        String currencyFrom = SharedPrefs.getCurrency().toUpperCase();
        if (currencyFrom.equals("USD") || currencyFrom.equals("BTC")) {
            currencyFactor = 1.f;
        } else {
            currencyFactor = SharedPrefs.getRateToUsd(currencyFrom);
        }

        for (int i = 0; i < currentObjects.size(); i++) {
            Float objCurrentPrice = currentObjects.get(i);
            int pricesCount = currentObjects.size();
            Date startDate = new Date();
            double indexRatio = 100.0 - ((100.0 * i) / (pricesCount - 1));
            long timestampRatio = (long) (period * indexRatio / 100);

            long timestamp = startTimestamp - timestampRatio;
            startDate.setTime(timestamp);
            String updateTime = "";
            // The tooltip date format depends on selectedVolumeRadio. The 1-day button is not
            // among these cases, so in that range the points get an empty time.
            switch (selectedVolumeRadio.getId()) {
                case R.id.rdBtnTotalVolDay7:
                case R.id.rdBtnTotalVolDay30:
                case R.id.rdBtnTotalVolDay180:
                    updateTime = dateFormat.format(startDate) + " " + timeFormat.format(startDate);
                    break;
                case R.id.rdBtnTotalVolYear1:
                case R.id.rdBtnTotalVolYear3:
                    updateTime = dateFormat.format(startDate);
                    break;
            }
            // The value text is the float as String.valueOf prints it, for example 48.5 becomes
            // "48.5%". No currency conversion applies to dominance.
            String valueText = String.valueOf(currentObjects.get(i)) + "%";
            Entry entry = new Entry(i, objCurrentPrice);
            List<Object> dataList = new ArrayList<>();
            dataList.add(updateTime); // time
            dataList.add(valueText); // value
            dataList.add(label); // type
            dataList.add("");
            // The circle colour uses the same 1-based index as the line colour, so a point's
            // marker matches its line.
            dataList.add(coinColors[loadLevel - 1]);// circle_color

            // view for min / max value
            if (objCurrentPrice.floatValue() == min && max != min && minCount == 0) {
                dataList.add(true); // isMin
                dataList.add(false); // isMax
                minCount++;
                String minText = valueText + " " + updateTime;
            } else if (objCurrentPrice.floatValue() == max && max != min && maxCount == 0) {
                dataList.add(false); // isMin
                dataList.add(true); // isMax
                maxCount++;
                String maxText = valueText + " " + updateTime;
            } else {
                dataList.add(false); // isMin
                dataList.add(false); // isMax
            }

            entry.setData(dataList);
            histories.add(entry);
        }
        // Every call adds one more line to volumeChart, so a full load draws eleven lines into the
        // LineData cleared beforehand.
        addVolumeDataSet(volumeChart, histories, loadLevel);

        { // update ui
            if (volumeChart != null) {
                // Five forced labels split the axis into quarters, like the fixed percentage texts
                // written below.
                volumeChart.getAxisLeft().setLabelCount(5, true);
                volumeChart.animateXY(1500, 1000);
                volumeChart.notifyDataSetChanged();
                volumeChart.invalidate();
            }

            ((TextView) dataLayout.findViewById(R.id.totalVol_ymax)).setText("100%");
            ((TextView) dataLayout.findViewById(R.id.totalVol_ymax2)).setText("75%");
            ((TextView) dataLayout.findViewById(R.id.totalVol_ymax3)).setText("50%");
            ((TextView) dataLayout.findViewById(R.id.totalVol_ymax4)).setText("25%");
            ((TextView) dataLayout.findViewById(R.id.totalVol_ymin)).setText("0%");
        }
    }

    /**
     * Applies display settings to the given pie. Percent values are on, and the hole radius of 7
     * and transparent circle of 15 are percentages of the pie radius. Rotation is off, the legend
     * is hidden, and slice names are drawn in white. A new marker view is created and attached on
     * each call.
     */
    private void setupPieChart(PieChart pieChart) {
        pieChart.setWillNotCacheDrawing(false);
        pieChart.setExtraBottomOffset(10.f);

        Description description = new Description();
        description.setText("");
        pieChart.setDescription(description);
        pieChart.setNoDataText("");

        pieChart.highlightValues(null); // clear highlights
        pieChart.setHighlightPerTapEnabled(true);// entries can be highlighted by tapping
        pieChart.setTouchEnabled(true);
        pieChart.setUsePercentValues(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleRadius(7);
        HistoricalTrendingMarkerView markerView = new HistoricalTrendingMarkerView(getContext());
        markerView.setChartView(pieChart);
        pieChart.setMarker(markerView);

        // set text color for entries
        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setTransparentCircleAlpha(110);
        pieChart.setTransparentCircleRadius(15.f);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.getLegend().setEnabled(false);
    }

    /**
     * Prepares capChart once, from onViewCreated. Zero view-port offsets let the plot fill the
     * view, and there is no description or legend. The x axis is hidden, and the left axis keeps
     * grid lines but blank labels, because plotCapHistory writes the axis values into separate
     * TextViews. It installs a LineData, reusing any existing one, so addCapDataSet always finds
     * data on the chart.
     */
    private void setupCapChart(HistoricalTrendingChart currentChart) {
        currentChart.setViewPortOffsets(0, 0, 0, 0);
        int color = ContextCompat.getColor(getContext(), R.color.grey_400);
        currentChart.setAutoScaleMinMaxEnabled(true);
        currentChart.setNoDataText("");

        Description description = new Description();
        description.setText("");
        currentChart.setDescription(description);

        currentChart.setHighlightPerDragEnabled(true);
        currentChart.setTouchEnabled(true);
        currentChart.setDragEnabled(true);
        currentChart.setScaleEnabled(true);
        currentChart.setDrawGridBackground(false);
        currentChart.setDoubleTapToZoomEnabled(false);
        currentChart.setPinchZoom(true);

        HistoricalTrendingMarkerView markerView = new HistoricalTrendingMarkerView(getContext());
        currentChart.setMarker(markerView);

        // get the legend
        Legend l = currentChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

        l.setTypeface(Typeface.DEFAULT);
        l.setTextColor(Color.WHITE);

        l.setEnabled(false);

        XAxis xAxis = currentChart.getXAxis();
        xAxis.setTypeface(Typeface.DEFAULT);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setEnabled(false);

        YAxis leftAxis = currentChart.getAxisLeft();
        leftAxis.setTypeface(Typeface.DEFAULT);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setGridColor(ContextCompat.getColor(getContext(), R.color.white_smoke));
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawGridLines(true);
        leftAxis.setEnabled(true);
        // Returning an empty string for every value keeps the grid lines but drops their numbers.
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "";
            }
        });
        YAxis rightAxis = currentChart.getAxisRight();
        rightAxis.setEnabled(false);

        LineData lineData = currentChart.getLineData();

        // The chart keeps its LineData if it already has one, and otherwise gets an empty one, so
        // later adds land on data the chart already displays.
        if (lineData == null) lineData = new LineData();
        currentChart.setData(lineData);
        currentChart.setRealTimeChart(false);

    }

    /**
     * Adds one styled line to the chart's LineData. loaded 1 uses the theme's primary colour for
     * both line and fill; any other value uses the theme's temp colour with a separate fill
     * colour. A theme outside the three keeps the colours set in createLineDataSet. The chart
     * becomes visible if it was GONE, and the caller redraws it.
     */
    private void addCapDataSet(HistoricalTrendingChart currentChart, List<Entry> entries, int loaded) {

        if (currentChart == null) {
            return;
        }
        // A new LineData made here is filled but not set on the chart. That is why setupCapChart
        // installs one first, so this branch is not taken in the normal flow.
        LineData d = currentChart.getLineData();
        if (d == null) {
            d = new LineData();
        }
        TrendLineDataSet trendLineDataSet = createLineDataSet(entries);
        if (loaded == 1) {

            if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.LIGHT)) {
                createLineDataColor(trendLineDataSet, R.color.colorPrimary2, R.color.colorPrimary2);
            } else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DARK)) {

                createLineDataColor(trendLineDataSet, R.color.colorPrimary1, R.color.colorPrimary1);
            } else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DEFAULT)) {
                createLineDataColor(trendLineDataSet, R.color.colorPrimary, R.color.colorPrimary);
            }

        } else {
            if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.LIGHT)) {
                createLineDataColor(trendLineDataSet, R.color.color_temp_3, R.color.color_fill_temp_3);
            } else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DARK)) {

                createLineDataColor(trendLineDataSet, R.color.color_temp_2, R.color.color_fill_temp_2);
            } else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DEFAULT)) {
                createLineDataColor(trendLineDataSet, R.color.color_temp_1, R.color.color_fill_temp_1);
            }
        }
        trendLineDataSet.setStyle(0);
        trendLineDataSet.notifyDataSetChanged();
        d.addDataSet(trendLineDataSet);
        d.notifyDataChanged();
        if (currentChart.getVisibility() == View.GONE) currentChart.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the dominance chart the same configuration setupCapChart gives the cap chart: blank
     * left-axis labels, since plotVolumeHistory writes fixed percentage texts beside it, and a
     * LineData installed up front for addVolumeDataSet.
     */
    private void setupVolumeChart(HistoricalTrendingChartType02 currentChart) {
        currentChart.setViewPortOffsets(0, 0, 0, 0);
        int color = ContextCompat.getColor(getContext(), R.color.grey_400);
        currentChart.setAutoScaleMinMaxEnabled(true);
        currentChart.setNoDataText("");

        Description description = new Description();
        description.setText("");
        currentChart.setDescription(description);

        currentChart.setHighlightPerDragEnabled(true);
        currentChart.setTouchEnabled(true);
        currentChart.setDragEnabled(true);
        currentChart.setScaleEnabled(true);
        currentChart.setDrawGridBackground(false);
        currentChart.setDoubleTapToZoomEnabled(false);
        currentChart.setPinchZoom(true);

        HistoricalTrendingMarkerView markerView = new HistoricalTrendingMarkerView(getContext());
        currentChart.setMarker(markerView);

        // get the legend
        Legend l = currentChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTypeface(Typeface.DEFAULT);
        l.setTextColor(Color.WHITE);
        l.setEnabled(false);
        XAxis xAxis = currentChart.getXAxis();
        xAxis.setTypeface(Typeface.DEFAULT);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setEnabled(false);

        YAxis leftAxis = currentChart.getAxisLeft();
        leftAxis.setTypeface(Typeface.DEFAULT);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setGridColor(ContextCompat.getColor(getContext(), R.color.white_smoke));
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawGridLines(true);
        leftAxis.setEnabled(true);
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "";
            }
        });
        YAxis rightAxis = currentChart.getAxisRight();
        rightAxis.setEnabled(false);

        LineData d = currentChart.getLineData();

        // As in setupCapChart, an existing LineData is kept, and otherwise an empty one is set so
        // that later adds show.
        if (d == null) d = new LineData();
        currentChart.setData(d);
        currentChart.setRealTimeChart(false);

    }

    /**
     * id is the 1-based series index, so id 1 takes coinColors[0] and id 11 takes the last colour.
     * Line and fill share the coin colour, and the fill alpha of 65 comes from createLineDataSet.
     * The line width is 2.5. The chart is shown if it was GONE, and the caller redraws it.
     */
    private void addVolumeDataSet(HistoricalTrendingChartType02 currentChart, List<Entry> entries, int id) {

        if (currentChart == null) {
            return;
        }
        LineData d = currentChart.getLineData();
        if (d == null) {
            d = new LineData();
        }
        TrendLineDataSet currentSet = createLineDataSet(entries);
        currentSet.setLineWidth(2.5f);
        currentSet.setColor(Color.parseColor(coinColors[id - 1]));
        currentSet.setCubicIntensity(0.8f);
        currentSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        currentSet.setFillColor(Color.parseColor(coinColors[id - 1]));
        currentSet.setDrawFilled(true);
        currentSet.setStyle(0);
        currentSet.notifyDataSetChanged();
        d.addDataSet(currentSet);
        d.notifyDataChanged();
        if (currentChart.getVisibility() == View.GONE) currentChart.setVisibility(View.VISIBLE);
    }

    /**
     * Shared base for both line charts. A null list becomes an empty one. The line is a smooth
     * horizontal bezier, filled at alpha 65 out of 255, with transparent 1-unit circles and only a
     * vertical highlight line. Values are drawn in white through a formatter that reads each
     * entry's data list.
     */
    private TrendLineDataSet createLineDataSet(List<Entry> entries) {
        if (entries == null) {
            entries = new ArrayList<>();
        }
        TrendLineDataSet trendLineDataSet = new TrendLineDataSet(entries, null);
        trendLineDataSet.setCubicIntensity(0.8f);
        trendLineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        trendLineDataSet.setDrawFilled(true);
        trendLineDataSet.setFillAlpha(65);
        trendLineDataSet.setVisible(true);

        trendLineDataSet.setHighLightColor(ContextCompat.getColor(getContext(), R.color.grey_400));
        trendLineDataSet.setCircleColor(ContextCompat.getColor(getContext(), R.color.transparent));
        trendLineDataSet.setCircleRadius(1f);
        trendLineDataSet.setDrawVerticalHighlightIndicator(true);
        trendLineDataSet.setDrawHorizontalHighlightIndicator(false);
        trendLineDataSet.setValueTextColor(ContextCompat.getColor(getContext(), R.color.white));
        trendLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        trendLineDataSet.setDrawValues(true);
        trendLineDataSet.setValueTextSize(11.5f);

        // Reads slot 5 (isMin) and slot 6 (isMax) of the data list. A min shows "Min", a max shows
        // "Max", and a normal point shows its value text from slot 1. An entry flagged as both, or
        // one without data, shows nothing. Entries built elsewhere must carry Boolean objects in
        // those slots, because unboxing a null there throws.
        trendLineDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                String entryText;
                if (entry.getData() == null) {
                    entryText = "";
                } else {
                    List<Object> dataList = (List<Object>) entry.getData();
                    Boolean isMin = (Boolean) dataList.get(5);
                    Boolean isMax = (Boolean) dataList.get(6);
                    if (isMin && !isMax) {
                        entryText = "Min";
                    } else if (!isMin && isMax) {
                        entryText = "Max";
                    } else if (!isMin && !isMax) {
                        entryText = (String) dataList.get(1);
                    } else {
                        entryText = "";
                    }
                }
                return entryText;
            }
        });
        return trendLineDataSet;
    }

    /**
     * Finds the cap views and registers the five range buttons in order: 7 days, 30 days, 180
     * days, 1 year, 3 years. It then loads the 30-day range. selectedCapRadio is set before that
     * load because plotCapHistory reads it, and a fresh cache is plotted during loadCapData.
     */
    private void bindCapViews(View root) {
        capCurrentValue = root.findViewById(R.id.totalCap_current_value);
        capLabel = root.findViewById(R.id.totalCap_label);
        capProgressBar = root.findViewById(R.id.totalCap_progressBar);

        capRadioButtons.add((RadioButton) root.findViewById(R.id.rdBtnTotalCapDay7));
        capRadioButtons.add((RadioButton) root.findViewById(R.id.rdBtnTotalCapDay30));
        capRadioButtons.add((RadioButton) root.findViewById(R.id.rdBtnTotalCapDay180));
        capRadioButtons.add((RadioButton) root.findViewById(R.id.rdBtnTotalCapYear1));
        capRadioButtons.add((RadioButton) root.findViewById(R.id.rdBtnTotalCapYear3));

        selectedCapRadio = capRadioButtons.get(1);
        int initHours = 30 * 24;
        // The listeners are attached after this first load, so only later checks of a button start
        // a new load.
        loadCapData(initHours);
        {
            int index = 0;
            for (RadioButton capRadioButton : capRadioButtons) {

                // ind is captured separately for each button, so each listener maps its own
                // position to hours through capHoursFromIndex.
                final int ind = index;
                capRadioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    @Override   // listen for checked changes.
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        // Only the newly checked button loads. The callback with false for the
                        // button being unchecked is ignored, so one switch starts one load.
                        if (checked) {
                            selectedCapRadio = (RadioButton) compoundButton;
                            loadCapData(capHoursFromIndex(ind));
                        }
                    }
                });
                index++;
            }
        }

    }

    /**
     * Shows the spinner, then plots the cached cap and volume series for this range if both can be
     * used. Otherwise it fetches them when online, or just hides the spinner when offline and
     * leaves the chart as it was. Both series are cached under ids ending in the hour count, for
     * example "custom_totalCap720" for 30 days.
     */
    private void loadCapData(final int hours) {
        capProgressBar.setVisibility(View.VISIBLE);

        boolean isOnline = NetworkMonitor.getInstance().isOnline();

        ChartObject trendingVolume = RealmManager.getInstance().getRealm()
                .where(ChartObject.class)
                .equalTo("id", "custom_totalVol" + String.valueOf(hours))
                .findFirst();

        ChartObject trendingCap = RealmManager.getInstance().getRealm()
                .where(ChartObject.class)
                .equalTo("id", "custom_totalCap" + String.valueOf(hours))
                .findFirst();

        long nowTimestamp = System.currentTimeMillis();

        // cached data is used when it is younger than an hour, or always when offline
        boolean isCapTrendingReady = trendingCap != null
                && trendingCap.getVolumes() != null
                && trendingCap.getLastTimestamp() > 0
                && (nowTimestamp - trendingCap.getLastTimestamp() < TimeUnit.HOURS.toMillis(1)
                || !isOnline);

        boolean isVolumeTrendingReady = trendingVolume != null
                && trendingVolume.getVolumes() != null
                && trendingVolume.getLastTimestamp() > 0
                &&
                (nowTimestamp - trendingVolume.getLastTimestamp() < TimeUnit.HOURS.toMillis(1)
                        || !isOnline);

        // Both series must qualify. If only one does, the pair is fetched again online, or nothing
        // is plotted offline.
        if (isCapTrendingReady && isVolumeTrendingReady) {
            // The old lines are cleared first because plotCapHistory adds to the existing LineData
            // instead of replacing it.
            if (capChart.getLineData() != null) {
                capChart.getLineData().clearValues();
            }
            plotCapHistory(hours, 1, trendingCap);
            plotCapHistory(hours, 2, trendingVolume);
            maxValue = 0;
            minValue = 1;
            capProgressBar.setVisibility(View.GONE);
            if (capCurrentValue.getVisibility() != View.GONE) {
                capCurrentValue.setVisibility(View.GONE);
                capLabel.setVisibility(View.GONE);
            }

        } else if (isOnline) { // cache missing or stale: load from the network
            // The request covers the range plus 11 minutes. For 720 hours, that starts
            // 2,592,000,000 + 660,000 ms before now.
            long periodHours = TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(11);
            MainApplication.apiProvider.getGraphApi()
                    .getMarketCapTotal(nowTimestamp - periodHours, nowTimestamp)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Function<MarketData, List<ChartObject>>() {
                        @Override
                        public List<ChartObject> apply(MarketData data) {

                            // Parses both API series into two ChartObjects, saves each one, and
                            // returns them cap first and volume second, the order onNext relies
                            // on.
                            final ChartObject trendingCap = new ChartObject();

                            RealmList<RealmFloat> trendingCapVolumes = new RealmList<>();
                            long lastUpdate = 0;
                            for (int i = 0; i < data.getMarketCapByAvailableSupply().size(); i++) {
                                try {
                                    float capValue = Float.parseFloat(data.getMarketCapByAvailableSupply().get(i).get(1));
                                    // The extremes are taken before the zero check, so a zero
                                    // sample still lowers minValue to 0 even though it is not
                                    // stored. Starting from the reset value of 1, minValue only
                                    // moves for values below 1.
                                    if (capValue > maxValue) {
                                        maxValue = capValue;
                                    }
                                    if (capValue < minValue) {
                                        minValue = capValue;
                                    }
                                    if (Float.compare(capValue, 0) != 0) {// skip zero values
                                        if (Float.compare(lastUpdate, 0) == 0) {
                                            lastUpdate = Long.parseLong(data.getMarketCapByAvailableSupply().get(i).get(0));// for date
                                        }
                                        trendingCapVolumes.add(new RealmFloat(capValue));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The cap series' last timestamp becomes firstTimestamp for both
                            // series below. An empty cap list makes this index -1 and throws, and
                            // the stream ends in onError.
                            long firstTimestamp = Long.parseLong(data.getMarketCapByAvailableSupply().get(data.getMarketCapByAvailableSupply().size() - 1).get(0));

                            trendingCap.setVolumes(trendingCapVolumes);
                            trendingCap.setLastUpdate(lastUpdate);
                            trendingCap.setFirstTimestamp(firstTimestamp);
                            final String capChartId = "custom_totalCap" + String.valueOf(hours);
                            trendingCap.setCoinId(capChartId);
                            trendingCap.setLastTimestamp(System.currentTimeMillis());

                            // volumes

                            final ChartObject trendingVolume = new ChartObject();
                            RealmList<RealmFloat> trendingVolumes = new RealmList<>();
                            // lastUpdate starts again at 0 so that the volume series records its
                            // own first non-zero timestamp.
                            lastUpdate = 0;
                            for (int i = 0; i < data.getVolumeUsdHistory().size(); i++) {
                                try {
                                    float volumeValue = Float.parseFloat(data.getVolumeUsdHistory().get(i).get(1));
                                    // Volume values feed the same extremes as the cap values, so
                                    // onNext plots both lines against the combined range.
                                    if (volumeValue > maxValue) {
                                        maxValue = volumeValue;
                                    }
                                    if (volumeValue < minValue) {
                                        minValue = volumeValue;
                                    }
                                    if (Float.compare(volumeValue, 0) != 0) {// skip zero values
                                        if (Float.compare(lastUpdate, 0) == 0) {
                                            lastUpdate = Long.parseLong(data.getVolumeUsdHistory().get(i).get(0));
                                        }
                                        trendingVolumes.add(new RealmFloat(volumeValue));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            trendingVolume.setVolumes(trendingVolumes);
                            trendingVolume.setLastUpdate(lastUpdate);
                            trendingVolume.setFirstTimestamp(firstTimestamp);
                            final String volumeChartId = "custom_totalVol" + String.valueOf(hours);
                            trendingVolume.setCoinId(volumeChartId);
                            trendingVolume.setLastTimestamp(System.currentTimeMillis());

                            Realm realm = null;
                            // Each series is written in its own transaction. If the first write
                            // throws, the second is not attempted. Either way the error is only
                            // printed, and both objects are still returned and plotted.
                            try {
                                realm = RealmManager.getDefaultRealm();
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {

                                        realm.copyToRealmOrUpdate(trendingCap);
                                    }
                                });
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {

                                        realm.copyToRealmOrUpdate(trendingVolume);
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (realm != null) {
                                    realm.close();

                                }
                            }

                            List<ChartObject> results = new ArrayList<>();
                            results.add(trendingCap);
                            results.add(trendingVolume);
                            return results;
                        }
                    }).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<List<ChartObject>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(List<ChartObject> value) {

                            // Results can arrive after the fragment is detached or hidden. Then
                            // nothing is drawn, but the series are already saved for the next
                            // load.
                            if (getActivity() == null || !isVisible()) {
                                return;
                            }
                            if (capChart.getLineData() != null) {
                                capChart.getLineData().clearValues();
                            }
                            // value.get(0) is the cap series and value.get(1) the volume series,
                            // in the order apply returned them.
                            plotCapHistory(hours, 1, value.get(0));
                            plotCapHistory(hours, 2, value.get(1));

                            // The extremes are reset to 0 and 1 only after both plots have read
                            // them. The next fetch or cached plot then starts fresh.
                            maxValue = 0;
                            minValue = 1;

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if (getActivity() == null || !isVisible()) {
                                return;
                            }
                            capProgressBar.setVisibility(View.GONE);

                        }

                        @Override
                        public void onComplete() {
                            // The spinner is hidden here rather than in onNext, so it stays
                            // visible until the stream completes.
                            capProgressBar.setVisibility(View.GONE);
                            if (capCurrentValue.getVisibility() != View.GONE) {
                                capCurrentValue.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            // Offline with no usable cache: nothing is plotted, and the chart keeps its current
            // lines.
            capProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Maps a button position to hours: 0 → 168, 1 → 720, 2 → 4368 (182 days), 3 → 8760, 4 → 26280.
     * Any other index falls back to 720, the 30-day default. The result is also the suffix of the
     * cache ids.
     */
    private int capHoursFromIndex(int ind) {
        switch (ind) {
            case 0:
                return 7 * 24;
            case 1:
                return 30 * 24;
            case 2:
                return 24 * 182;
            case 3:
                return 24 * 365;
            case 4:
                return 24 * (365 * 3);
            default:
                break;
        }
        return 720;
    }

    /**
     * Works like bindCapViews, with a sixth 1-day button registered last at index 5. Here the
     * listeners are attached before the first 30-day load.
     */
    private void bindVolumeViews(View root) {
        volumeCurrentValue = root.findViewById(R.id.totalVol_current_value);
        volumeLabel = root.findViewById(R.id.totalVol_label);
        volumeProgressBar = root.findViewById(R.id.totalVol_progressBar);
        volumeRadioButtons.add((RadioButton) root.findViewById(R.id.rdBtnTotalVolDay7));
        volumeRadioButtons.add((RadioButton) root.findViewById(R.id.rdBtnTotalVolDay30));
        volumeRadioButtons.add((RadioButton) root.findViewById(R.id.rdBtnTotalVolDay180));
        volumeRadioButtons.add((RadioButton) root.findViewById(R.id.rdBtnTotalVolYear1));
        volumeRadioButtons.add((RadioButton) root.findViewById(R.id.rdBtnTotalVolYear3));
        volumeRadioButtons.add((RadioButton) root.findViewById(R.id.rdBtnTotalVolDay1));

        // Set before the first load because plotVolumeHistory switches on this button's id.
        selectedVolumeRadio = volumeRadioButtons.get(1);
        {
            int index = 0;
            for (RadioButton volumeRadioButton : volumeRadioButtons) {

                final int ind = index;
                volumeRadioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    @Override   // listen for checked changes.
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        // As on the cap side, only a check starts a load, and ind maps the button
                        // through volumeHoursFromIndex.
                        if (checked) {
                            selectedVolumeRadio = (RadioButton) compoundButton;
                            loadVolumeData(volumeHoursFromIndex(ind));
                        }
                    }
                });
                index++;
            }
        }
        int initHours = 30 * 24;
        loadVolumeData(initHours);


    }

    private void prepareVolumeDateFormat(int hours) {

        Date today = new Date();
        long todayTimestamp = today.getTime();
        final SimpleDateFormat dateFormat = (hours <= 30 * 24) ? new SimpleDateFormat("dd MMM", Locale.getDefault())
                : new SimpleDateFormat("MMM", Locale.getDefault());
    }

    /**
     * Same mapping as capHoursFromIndex, plus index 5 → 24 hours for the 1-day button. Any unknown
     * index falls back to 720.
     */
    private int volumeHoursFromIndex(int index) {
        switch (index) {
            case 0:
                return 7 * 24;
            case 1:
                return 30 * 24;
            case 2:
                return 24 * 182;
            case 3:
                return 24 * 365;
            case 4:
                return 24 * (365 * 3);
            case 5:
                return 24;
            default:
                break;
        }
        return 720;
    }

    /**
     * Looks up eleven cached dominance series for the range, one per coinNames entry, and draws
     * the pie and lines only when every one can be used. Otherwise it fetches all of them when
     * online, or just hides the spinner. The ids are "dominance" + coinId + hours and must match,
     * case included, the coin ids passed to buildTrendSeries on the network path, for example
     * "dominanceLitecoin720".
     */
    private void loadVolumeData(final int hours) {
        volumeProgressBar.setVisibility(View.VISIBLE);

        boolean isOnline = NetworkMonitor.getInstance().isOnline();
        // btc
        ChartObject trendingVolumeBtc = RealmManager.getInstance().getRealm()
                .where(ChartObject.class)
                .equalTo("id", "dominancebitcoin" + String.valueOf(hours))
                .findFirst();

        // eth
        ChartObject trendingVolumeEth = RealmManager.getInstance().getRealm()
                .where(ChartObject.class)
                .equalTo("id", "dominanceethereum" + String.valueOf(hours))
                .findFirst();
        // bitcoin-dash
        ChartObject trendingVolumeBtcDash = RealmManager.getInstance().getRealm()
                .where(ChartObject.class)
                .equalTo("id", "dominancebitcoin-dash" + String.valueOf(hours))
                .findFirst();

        // ltc

        ChartObject trendingVolumeLtc = RealmManager.getInstance().getRealm()
                .where(ChartObject.class)
                .equalTo("id", "dominanceLitecoin" + String.valueOf(hours))
                .findFirst();

        // xrp
        ChartObject trendingVolumeXrp = RealmManager.getInstance().getRealm()
                .where(ChartObject.class)
                .equalTo("id", "dominanceRipple" + String.valueOf(hours))
                .findFirst();

        // dash
        ChartObject trendingVolumeDash = RealmManager.getInstance().getRealm()
                .where(ChartObject.class)
                .equalTo("id", "dominancedash" + String.valueOf(hours))
                .findFirst();

        // nem
        ChartObject trendingVolumeNem = RealmManager.getInstance().getRealm()
                .where(ChartObject.class)
                .equalTo("id", "dominanceNem" + String.valueOf(hours))
                .findFirst();

        // xmr
        ChartObject trendingVolumeXmr = RealmManager.getInstance().getRealm()
                .where(ChartObject.class)
                .equalTo("id", "dominanceMonero" + String.valueOf(hours))
                .findFirst();

        // iota
        ChartObject trendingVolumeIota = RealmManager.getInstance().getRealm()
                .where(ChartObject.class)
                .equalTo("id", "dominanceiota" + String.valueOf(hours))
                .findFirst();

        // neo
        ChartObject trendingVolumeNeo = RealmManager.getInstance().getRealm()
                .where(ChartObject.class)
                .equalTo("id", "dominanceNeo" + String.valueOf(hours))
                .findFirst();

        // other
        ChartObject trendingVolumeOther = RealmManager.getInstance().getRealm()
                .where(ChartObject.class)
                .equalTo("id", "dominanceother" + String.valueOf(hours))
                .findFirst();


        // allData must keep the same order as coinNames and coinColors, because the index chooses
        // each series' label and colour.
        final List<ChartObject> allData = new ArrayList<>();
        allData.add(trendingVolumeBtc);
        allData.add(trendingVolumeEth);
        allData.add(trendingVolumeBtcDash);
        allData.add(trendingVolumeLtc);
        allData.add(trendingVolumeXrp);
        allData.add(trendingVolumeDash);
        allData.add(trendingVolumeNem);
        allData.add(trendingVolumeXmr);
        allData.add(trendingVolumeIota);
        allData.add(trendingVolumeNeo);
        allData.add(trendingVolumeOther);


        long nowTimestamp = System.currentTimeMillis();
        // cached data is used when it is younger than an hour, or always when offline
        // btc
        boolean isTrendingDataProvidedBtc = trendingVolumeBtc != null
                && trendingVolumeBtc.getVolumes() != null
                && trendingVolumeBtc.getLastTimestamp() > 0
                && (nowTimestamp - trendingVolumeBtc.getLastTimestamp() < TimeUnit.HOURS.toMillis(1)
                || !isOnline);
        // eth
        boolean isTrendingDataProvidedEth = trendingVolumeEth != null
                && trendingVolumeEth.getVolumes() != null
                && trendingVolumeEth.getLastTimestamp() > 0
                && (nowTimestamp - trendingVolumeEth.getLastTimestamp() < TimeUnit.HOURS.toMillis(1)
                || !isOnline);
        // bitcoin-dash
        boolean isTrendingDataProvidedBtcDash = trendingVolumeBtcDash != null
                && trendingVolumeBtcDash.getVolumes() != null
                && trendingVolumeBtcDash.getLastTimestamp() > 0
                && (nowTimestamp - trendingVolumeBtcDash.getLastTimestamp() < TimeUnit.HOURS.toMillis(1)
                || !isOnline);
        // ltc
        boolean isTrendingDataProvidedLtc = trendingVolumeLtc != null
                && trendingVolumeLtc.getVolumes() != null
                && trendingVolumeLtc.getLastTimestamp() > 0
                && (nowTimestamp - trendingVolumeLtc.getLastTimestamp() < TimeUnit.HOURS.toMillis(1)
                || !isOnline);
        // xrp
        boolean isTrendingDataProvidedXrp = trendingVolumeXrp != null
                && trendingVolumeXrp.getVolumes() != null
                && trendingVolumeXrp.getLastTimestamp() > 0
                && (nowTimestamp - trendingVolumeXrp.getLastTimestamp() < TimeUnit.HOURS.toMillis(1)
                || !isOnline);
        // dash
        boolean isTrendingDataProvidedDash = trendingVolumeDash != null
                && trendingVolumeDash.getVolumes() != null
                && trendingVolumeDash.getLastTimestamp() > 0
                && (nowTimestamp - trendingVolumeDash.getLastTimestamp() < TimeUnit.HOURS.toMillis(1)
                || !isOnline);
        // nem
        boolean isTrendingDataProvidedNem = trendingVolumeNem != null
                && trendingVolumeNem.getVolumes() != null
                && trendingVolumeNem.getLastTimestamp() > 0
                && (nowTimestamp - trendingVolumeNem.getLastTimestamp() < TimeUnit.HOURS.toMillis(1)
                || !isOnline);
        // xmr
        boolean isTrendingDataProvidedXmr = trendingVolumeXmr != null
                && trendingVolumeXmr.getVolumes() != null
                && trendingVolumeXmr.getLastTimestamp() > 0
                && (nowTimestamp - trendingVolumeXmr.getLastTimestamp() < TimeUnit.HOURS.toMillis(1)
                || !isOnline);
        // iota
        boolean isTrendingDataProvidedIota = trendingVolumeIota != null
                && trendingVolumeIota.getVolumes() != null
                && trendingVolumeIota.getLastTimestamp() > 0
                && (nowTimestamp - trendingVolumeIota.getLastTimestamp() < TimeUnit.HOURS.toMillis(1)
                || !isOnline);
        // neo
        boolean isTrendingDataProvidedNeo = trendingVolumeNeo != null
                && trendingVolumeNeo.getVolumes() != null
                && trendingVolumeNeo.getLastTimestamp() > 0
                && (nowTimestamp - trendingVolumeNeo.getLastTimestamp() < TimeUnit.HOURS.toMillis(1)
                || !isOnline);
        // other

        boolean isTrendingDataProvidedOther = trendingVolumeOther != null
                && trendingVolumeOther.getVolumes() != null
                && trendingVolumeOther.getLastTimestamp() > 0
                && (nowTimestamp - trendingVolumeOther.getLastTimestamp() < TimeUnit.HOURS.toMillis(1)
                || !isOnline);

        // A single missing or stale coin sends the whole set to the network; coins are never mixed
        // from cache and a fresh fetch.
        if (isTrendingDataProvidedBtc && isTrendingDataProvidedEth &&
                isTrendingDataProvidedBtcDash && isTrendingDataProvidedLtc
                && isTrendingDataProvidedXrp && isTrendingDataProvidedDash
                && isTrendingDataProvidedNem && isTrendingDataProvidedXmr
                && isTrendingDataProvidedIota && isTrendingDataProvidedNeo
                && isTrendingDataProvidedOther) {
            // Cleared first because every plotVolumeHistory call adds a line to the existing
            // LineData.
            if (volumeChart.getLineData() != null) {
                volumeChart.getLineData().clearValues();
            }
            // The pie takes the newest sample of each series, at the index given by the first
            // series' length. A shorter series, or any other failure, is swallowed by the empty
            // catch and the pie is left as it was. The lines below still draw.
            try {
                // set data for pie chart
                int chartIndex = allData.get(0).getVolumes().size() - 1;
                dominancePieEntries.clear();
                for (int i = 0; i < allData.size(); i++) {
                    RealmFloat chartValue = allData.get(i).getVolumes().get(chartIndex);
                    PieEntry entry = new PieEntry(chartValue.getValue(), coinNames[i]);
                    dominancePieEntries.add(entry);
                }

                updatePieChart(dominancePieEntries, currency);


            } catch (Exception e) {
            }

            for (int i = 0; i < allData.size(); i++) {
                // Each series gets a 1-based loadLevel, so i = 0 (Bitcoin) is drawn in
                // coinColors[0] and i = 10 (Others) in the last colour.
                plotVolumeHistory(720, i + 1, coinNames[i], allData.get(i));
            }
            // On the cached path the spinner is hidden once all eleven lines are added.
            volumeProgressBar.setVisibility(View.GONE);

            if (volumeCurrentValue.getVisibility() != View.GONE) {
                volumeCurrentValue.setVisibility(View.GONE);
                volumeLabel.setVisibility(View.GONE);
            }

        } else if (isOnline) { // cache missing or stale: load from the network
            // Same 11-minute buffer as the cap request. For 24 hours, that starts 86,400,000 +
            // 660,000 ms before now.
            long periodHours = TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(11);
            MainApplication.apiProvider.getGraphApi()
                    .getGlobalDominance(nowTimestamp - periodHours, nowTimestamp)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Function<CoinPriceHistory, List<ChartObject>>() {

                        @Override
                        public List<ChartObject> apply(CoinPriceHistory coinPriceHistory) {

                            // Builds and saves one series per coin in coinNames order. A coin with
                            // empty history comes back unsaved.
                            List<ChartObject> data = new ArrayList<>();
                            //btc
                            ChartObject trendingVolume1 = buildTrendSeries(coinPriceHistory.getBitcoin(), "bitcoin", hours);
                            //eth
                            ChartObject trendingVolume2 = buildTrendSeries(coinPriceHistory.getEthereum(), "ethereum", hours);
                            //bitcoin-dash
                            ChartObject trendingVolume3 = buildTrendSeries(coinPriceHistory.getBitcoinCash(), "bitcoin-dash", hours);
                            //lite coin
                            ChartObject trendingVolume4 = buildTrendSeries(coinPriceHistory.getLitecoin(), "Litecoin", hours);
                            //xrp
                            ChartObject trendingVolume5 = buildTrendSeries(coinPriceHistory.getRipple(), "Ripple", hours);
                            //dash
                            ChartObject trendingVolume6 = buildTrendSeries(coinPriceHistory.getDash(), "dash", hours);
                            //nem
                            ChartObject trendingVolume7 = buildTrendSeries(coinPriceHistory.getNem(), "Nem", hours);
                            //xmr
                            ChartObject trendingVolume8 = buildTrendSeries(coinPriceHistory.getMonero(), "Monero", hours);
                            //iota
                            ChartObject trendingVolume9 = buildTrendSeries(coinPriceHistory.getIota(), "iota", hours);
                            //neo
                            ChartObject trendingVolume10 = buildTrendSeries(coinPriceHistory.getNeo(), "Neo", hours);
                            //other
                            ChartObject trendingVolume11 = buildTrendSeries(coinPriceHistory.getOthers(), "other", hours);
                            // Same order as coinNames and coinColors, as on the cached path.
                            data.add(trendingVolume1);
                            data.add(trendingVolume2);
                            data.add(trendingVolume3);
                            data.add(trendingVolume4);
                            data.add(trendingVolume5);
                            data.add(trendingVolume6);
                            data.add(trendingVolume7);
                            data.add(trendingVolume8);
                            data.add(trendingVolume9);
                            data.add(trendingVolume10);
                            data.add(trendingVolume11);


                            return data;
                        }

                    }).subscribeOn(Schedulers.io())
                    .subscribe(new DisposableObserver<List<ChartObject>>() {
                        @Override
                        public void onNext(List<ChartObject> value) {


                            // As on the cap path, nothing is drawn once the fragment is detached
                            // or hidden; the series are already saved.
                            if (getActivity() == null || !isVisible()) {
                                return;
                            }
                            if (volumeChart.getLineData() != null) {
                                volumeChart.getLineData().clearValues();
                            }
                            // set data for pie chart
                            if (value != null && value.size() > 0) {

                                try {
                                    dominancePieEntries.clear();
                                    // Same newest-sample rule as the cached path. A failure here
                                    // leaves the pie unchanged, and the lines below are still
                                    // plotted.
                                    int chartIndex = value.get(0).getVolumes().size() - 1;
                                    for (int i = 0; i < value.size(); i++) {
                                        RealmFloat chartValue = value.get(i).getVolumes().get(chartIndex);
                                        PieEntry entry = new PieEntry(chartValue.getValue(), coinNames[i]);
                                        dominancePieEntries.add(entry);
                                    }
                                    updatePieChart(dominancePieEntries, currency);

                                } catch (Exception e) {

                                }
                                for (int i = 0; i < value.size(); i++) {
                                    // i + 1 is the 1-based loadLevel, the same mapping to
                                    // coinNames and coinColors as on the cached path.
                                    plotVolumeHistory(720, i + 1, coinNames[i], value.get(i));
                                }
                            }


                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // A failed request only hides the spinner, unless the fragment is gone
                            // or hidden.
                            if (getActivity() == null || !isVisible()) {
                                return;
                            }
                            volumeProgressBar.setVisibility(View.GONE);

                        }

                        @Override
                        public void onComplete() {
                            // As on the cap side, the spinner waits for completion rather than
                            // onNext.
                            volumeProgressBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Offline with an incomplete or missing cache: the chart and pie keep their current
            // content.
            volumeProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Resolves the two colour resource ids against the current context and applies them as line
     * and fill colour. It returns the same set it was given, so calls can be chained.
     */
    private TrendLineDataSet createLineDataColor(TrendLineDataSet trendLineDataSet, int color, int fillColor) {

        trendLineDataSet.setFillColor(ContextCompat.getColor(getContext(), fillColor));
        trendLineDataSet.setColor(ContextCompat.getColor(getContext(), color));

        return trendLineDataSet;
    }

    /**
     * Opens FlowActivity for the tapped coin, passing its id as "tickerId" and 1 as "type".
     */
    private class RowClickListener implements TableDataClickListener<CoinQuote> {
        @Override
        public void onDataClicked(int rowIndex, CoinQuote clickedData) {
            Intent openCoinDetailsIntent = new Intent(getActivity(), FlowActivity.class);
            openCoinDetailsIntent.putExtra("tickerId", clickedData.getId());
            openCoinDetailsIntent.putExtra("type", 1);
            // Started from the host activity, so the details screen opens on top of it in the same
            // task.
            getActivity().startActivity(openCoinDetailsIntent);
        }
    }
}
