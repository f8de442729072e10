/*
 * Exercises the coin detail that FlowActivity shows for type 1, and for type 4 when opened from a
 * notification, against the stub server, with the first 100 tickers cached in Realm before each
 * test. open builds the activity and keeps it in the field that view, text and tab read, so those
 * helpers always act on the latest screen opened. Background loads are awaited by waitFor, which
 * polls a condition while running the main looper. Results are checked in the views, in Realm
 * quotes, charts and favourites, and in SharedPreferences.
 */
package com.soldaro.virtualcointracking.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldaro.virtualcointracking.AgainstStubServer;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.FlowActivity;
import com.soldaro.virtualcointracking.activities.MainActivity;
import com.soldaro.virtualcointracking.adapters.FragmentListAdapter;
import com.soldaro.virtualcointracking.adapters.PriceFormatter;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.data.ChartObject;
import com.soldaro.virtualcointracking.data.CoinInfo;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.snapshot.SnapshotEntry;
import com.soldaro.virtualcointracking.remote.CoinDataLoader;
import com.soldaro.virtualcointracking.widgets.custom_views.HistoricalTrendingChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import io.realm.Realm;

/**
 * The coin detail opened through FlowActivity, its chart and its tabs, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinDetailFragmentTest extends AgainstStubServer {
    /**
     * The latest detail screen, set by open or directly by the notification test.
     */
    private FlowActivity activity;

    /** The coin list's cache, as its fetch leaves it: the stub's first 100 tickers. */
    @Before
    public void storeTickers() throws Exception {
        // A known currency before each test; the exchanges test switches to BTC after loading
        // rates.
        SharedPrefs.setCurrency("USD");
        // Fetched synchronously, so the cache is filled before any screen opens.
        store(MainApplication.apiProvider.getMarketApi().getTicker("BTC", 100).execute().body());
    }

    /**
     * copyToRealmOrUpdate replaces rows with the same id, so storing one quote overwrites the
     * cached one.
     */
    private static void store(final List<CoinQuote> quotes) {
        RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(quotes);
            }
        });
    }

    /**
     * Null when no quote has that id.
     */
    private static CoinQuote quote(String id) {
        return RealmManager.getInstance().getRealm().where(CoinQuote.class).equalTo("id", id).findFirst();
    }

    /**
     * Chart ids are the coin id followed by the range in hours, such as "bitcoin168" for 7 days (7
     * × 24) or "bitcoin720" for 30.
     */
    private static ChartObject chart(String id) {
        return RealmManager.getInstance().getRealm().where(ChartObject.class).equalTo("id", id).findFirst();
    }

    /**
     * At most 500 rounds of 20 ms, about ten seconds; each sleep lets background threads work and
     * each idle delivers their results to the main thread. The final assert fails the test on
     * timeout.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * The ticker id must match a cached quote for the header to fill.
     */
    private FlowActivity open(int type, String tickerId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlowActivity.class)
                .putExtra("type", type).putExtra("tickerId", tickerId);
        activity = Robolectric.buildActivity(FlowActivity.class, intent).setup().get();
        return activity;
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Tabs by index: 0 info, 1 exchanges, 2 favourite, 3 alerts. Idling after the page change lets
     * the fragment build its view before it is returned.
     */
    private View tab(int index) {
        ViewPager pager = view(R.id.viewpager);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentListAdapter) pager.getAdapter()).getItem(index).getView();
    }

    @Test
    public void detailShowsTheRefreshedCoinAndTogglesPercentAndFiat() throws Exception {
        // A stale quote, price 1.5 and change 0, replaces the cached ethereum so the refresh
        // shows.
        CoinQuote stale = new Gson().fromJson("{\"id\":\"ethereum\",\"name\":\"Ethereum\",\"symbol\":\"ETH\","
                + "\"rank\":2,\"price_usd\":1.5,\"percent_change_1h\":0}", CoinQuote.class);
        store(Collections.singletonList(stale));

        open(1, "ethereum");
        assertEquals("Ethereum", text(R.id.title_detail));
        assertEquals("ETH", text(R.id.title_detail_01));
        // The open refreshes the quote from /v1/ticker/ethereum/ and stores it.
        waitFor(() -> view(R.id.lastUpdateLoading).getVisibility() == View.GONE);
        // A price above 100 proves the stale 1.5 was overwritten by the fetched quote.
        CoinQuote fresh = quote("ethereum");
        assertTrue(fresh.getPriceUsd() > 100);
        // Asked in BTC, the refreshed quote keeps its bitcoin figures.
        assertTrue(fresh.getMarketCapBtc() > 0);
        assertEquals(PriceFormatter.formatValue(fresh, PriceFormatter.Metric.PRICE, "USD"), text(R.id.price));
        float change = fresh.getPercentChange24h();
        // Positive changes get a plus sign with two decimals, e.g. 2.5 gives "+2.50%"; negative
        // ones keep their minus, e.g. "-1.25%".
        assertEquals(String.format(Locale.getDefault(), change > 0 ? "+%.2f%%" : "%.2f%%", change), text(R.id.last24h));

        // The first click shows the fiat amounts; the second goes back to percentages.
        view(R.id.last_container).performClick();
        assertEquals(PriceFormatter.formatValue(fresh, PriceFormatter.Metric.CHANGE24H, "USD"), text(R.id.last24h));
        assertEquals(PriceFormatter.formatValue(fresh, PriceFormatter.Metric.CHANGE7D, "USD"), text(R.id.last7d));
        view(R.id.last_container).performClick();
        assertTrue(text(R.id.last24h).endsWith("%"));
    }

    @Test
    public void notificationOpenShowsTheAlertAndGoesBackToTheMainScreen() {
        // Type 4 is a notification open; its alerttype text is shown as a toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlowActivity.class)
                .putExtra("type", 4).putExtra("tickerId", "litecoin").putExtra("alerttype", "> $60");
        activity = Robolectric.buildActivity(FlowActivity.class, intent).setup().get();
        assertEquals("Litecoin", text(R.id.title_detail));
        assertEquals("> $60", ShadowToast.getTextOfLatestToast());

        // Back from a notification starts MainActivity and finishes the detail.
        view(R.id.action_back).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rangeLoadsItsWindowAndASecondOpenIsServedFromTheCache() throws Exception {
        open(1, "bitcoin");
        // The default 24-hour chart must finish first so the next wait sees the 7-day load.
        waitFor(() -> chart("bitcoin24") != null && view(R.id.progressBar).getVisibility() == View.GONE);

        view(R.id.rdBtnDay7).performClick();
        waitFor(() -> chart("bitcoin168") != null && view(R.id.progressBar).getVisibility() == View.GONE);
        ChartObject week = chart("bitcoin168");
        // firstTimestamp less lastUpdate must be over 160 and at most 169 hours, around the 168 of
        // a week.
        long span = week.getFirstTimestamp() - week.getLastUpdate();
        assertTrue(span > 160 * 3600000L && span <= 169 * 3600000L);
        HistoricalTrendingChart chartView = view(R.id.histotical_trending_detail);
        // One chart entry per stored volume.
        assertEquals(week.getVolumes().size(), chartView.getLineData().getDataSetByIndex(0).getEntryCount());
        // The last label is today's abbreviated weekday.
        assertEquals(new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date()), text(R.id.val7));
        assertTrue(text(R.id.tvChartMaxValue).startsWith("Max price: $"));

        // The 6H button loads six hours, as the 6h range view does.
        view(R.id.rdBtnHour6).performClick();
        waitFor(() -> chart("bitcoin6") != null && view(R.id.progressBar).getVisibility() == View.GONE);
        // The 6H load creates no 12-hour chart.
        assertNull(chart("bitcoin12"));

        // A range view highlights itself and loads its window.
        view(R.id.day30).performClick();
        waitFor(() -> chart("bitcoin720") != null && view(R.id.progressBar).getVisibility() == View.GONE);
        // Only the chosen range view gets a background.
        assertNotNull(view(R.id.day30).getBackground());
        assertNull(view(R.id.day1).getBackground());

        // After reopening, the 7-day chart must come from the cache: same entry count and an
        // unchanged lastTimestamp.
        long saved = week.getLastTimestamp();
        activity.finish();
        open(1, "bitcoin");
        view(R.id.rdBtnDay7).performClick();
        chartView = view(R.id.histotical_trending_detail);
        assertEquals(week.getVolumes().size(), chartView.getLineData().getDataSetByIndex(0).getEntryCount());
        assertEquals(saved, chart("bitcoin168").getLastTimestamp());
    }

    @Test
    public void infoTabShowsTheQuoteAndOpensTheWebsite() throws Exception {
        // The info tab's website needs ETH's extras loaded first.
        waitFor(() -> MainApplication.coinExtras.containsKey("ETH"));
        open(1, "ethereum");
        CoinQuote ethereum = quote("ethereum");
        View info = tab(0);
        // No fraction digits, with the locale's grouping, for the supply figure followed by "
        // ETH".
        NumberFormat whole = NumberFormat.getNumberInstance(Locale.getDefault());
        whole.setMaximumFractionDigits(0);
        assertEquals(String.valueOf(ethereum.getRank()), ((TextView) info.findViewById(R.id.rank)).getText().toString());
        assertEquals(whole.format(ethereum.getAvailableSupply()) + " ETH",
                ((TextView) info.findViewById(R.id.circulating_supply)).getText().toString());
        // The max supply block is hidden for this coin.
        assertEquals(View.GONE, info.findViewById(R.id.maxsupply_container).getVisibility());

        // The website opens as an ACTION_VIEW intent to the coin's site.
        info.findViewById(R.id.website).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.ethereum.org", browser.getDataString());
    }

    @Test
    public void exchangesTabConvertsEveryMarketOfTheSixSnapshots() throws Exception {
        // Exchange rates must be stored before the rows in KRW and JPY can be converted.
        new CoinDataLoader.FxRatesTask().execute();
        waitFor(() -> SharedPrefs.contains("fx_KRW") && SharedPrefs.contains("fx_JPY"));
        // BTC as display currency, so every row is in bitcoins whatever its quote currency.
        SharedPrefs.setCurrency("BTC");
        open(1, "ethereum");
        final View exchanges = tab(1);
        final ViewGroup rows = exchanges.findViewById(R.id.content_container);
        waitFor(() -> exchanges.findViewById(R.id.progress_markets).getVisibility() == View.GONE);

        // Each market's 24h volume in ethers, the same in every quote currency.
        Map<String, Double> coins = new HashMap<>();
        // Markets from the six snapshots, keyed by name so a market listed in several counts once;
        // the screen must show one row per market.
        for (String tsym : new String[]{"BTC", "USD", "ETH", "USDT", "KRW", "JPY"})
            for (SnapshotEntry entry : MainApplication.apiProvider
                    .getCompareApi().getCoinSnapshot("ETH", tsym).blockingFirst().getData().getExchanges())
                coins.put(entry.getMarket(), Double.parseDouble(entry.getVolume24Hour()));
        assertEquals(coins.size(), rows.getChildCount());

        // Every row, whatever its quote currency (KRW, JPY, USD, USDT), shows bitcoins, its volume too.
        double priceBtc = quote("ethereum").getPriceBtc();
        NumberFormat number = NumberFormat.getNumberInstance(Locale.getDefault());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Drops the " ฿" suffix and parses in the locale's number format.
            double value = number.parse(((TextView) row.findViewById(R.id.value)).getText().toString().replace(" ฿", "")).doubleValue();
            double low = number.parse(((TextView) row.findViewById(R.id.valueLow24h)).getText().toString().replace(" ฿", "")).doubleValue();
            double high = number.parse(((TextView) row.findViewById(R.id.valueHigh24)).getText().toString().replace(" ฿", "")).doubleValue();
            String market = ((TextView) row.findViewById(R.id.name)).getText().toString();
            // Each converted price must be within 3 % of the quote's BTC price.
            assertEquals(market, priceBtc, value, priceBtc * 0.03);
            // Low ≤ price ≤ high, with 0.01 % slack for rounding.
            assertTrue(market, low <= value * 1.0001 && value <= high * 1.0001);
            double volume = number.parse(((TextView) row.findViewById(R.id.valueVolume24h)).getText().toString().replace(" ฿", "")).doubleValue();
            // Volume in bitcoins is the coin volume times the price, e.g. 1000 ETH at 0.03 gives
            // 30, within 1 %.
            assertEquals(market, coins.get(market) * value, volume, volume * 0.01);
        }
    }

    @Test
    public void favoriteSwitchAddsAndRemovesTheCoinAndTheAlertsTabOpensTheEditor() {
        open(1, "bitcoin");
        // The favourite switch on tab 2 starts off for bitcoin.
        Switch favorite = tab(2).findViewById(R.id.swFavorite);
        assertFalse(favorite.isChecked());

        // Turning it on stores a CoinInfo with the coin's id; turning it off deletes it.
        favorite.performClick();
        CoinInfo stored = RealmManager.getInstance().getRealm().where(CoinInfo.class).equalTo("id", "bitcoin").findFirst();
        assertEquals("bitcoin", stored.getCoinId());
        assertTrue(favorite.isChecked());

        favorite.performClick();
        assertNull(RealmManager.getInstance().getRealm().where(CoinInfo.class).equalTo("id", "bitcoin").findFirst());
        assertFalse(favorite.isChecked());

        // The alerts tab's add button starts the type 3 editor with the coin's symbol and name.
        tab(3).findViewById(R.id.button_add_alert).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlowActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(3, editor.getIntExtra("type", 0));
        assertEquals("BTC", editor.getStringExtra("coinSym"));
        assertEquals("Bitcoin", editor.getStringExtra("coinName"));
    }

    /** A coin the stub doesn't know: the chart link is fetched again and the markets fall back to the summaries. */
    @Test
    public void unknownCoinRecoversTheChartLinkAndFallsBackToTheMarketSummaries() throws Exception {
        // A quote absent from the server, change −1.25, which shows as "-1.25%".
        CoinQuote unknown = new Gson().fromJson("{\"id\":\"nocoin\",\"name\":\"No Coin\",\"symbol\":\"NOC\","
                + "\"rank\":300,\"price_usd\":2.5,\"percent_change_24h\":-1.25}", CoinQuote.class);
        store(Collections.singletonList(unknown));
        // A coin missing from the store opens an empty detail.
        open(1, "absent");
        // No cached quote gives an empty title instead of a failure.
        assertEquals("", text(R.id.title_detail));

        open(1, "nocoin");
        assertEquals("No Coin", text(R.id.title_detail));
        assertEquals("-1.25%", text(R.id.last24h));
        // The graph answers 404: the chart link is fetched once, the chart asked again, and the spinner hidden.
        view(R.id.rdBtnDay7).performClick();
        // The stored chart link becomes the server's "/graphs/" url once refetched; the wait also
        // needs the spinner hidden.
        waitFor(() -> (server.url() + "/graphs/").equals(SharedPrefs.getString("chartsapiurl", ""))
                && view(R.id.progressBar).getVisibility() == View.GONE);
        // The retried chart also fails, so nothing is stored.
        assertNull(chart("nocoin168"));

        final View exchanges = tab(1);
        waitFor(() -> exchanges.findViewById(R.id.progress_markets).getVisibility() == View.GONE);
        // With no snapshot data and empty summaries, no market rows are shown.
        assertEquals(0, ((ViewGroup) exchanges.findViewById(R.id.content_container)).getChildCount());
    }
}
