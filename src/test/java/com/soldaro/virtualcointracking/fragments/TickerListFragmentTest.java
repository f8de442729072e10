/*
 * Exercises the coin list on the main screen against the stub server: first load and caching in
 * Realm, adding the remaining coins at the bottom, search, sorting from the header and from the
 * dialog, the grid layout, and currency changes from settings and from the list. The static
 * helpers are public or package-visible so other screen tests can reuse them; they sleep and run
 * the main looper in turns, because fetched rows only reach the list once the looper runs. The
 * first test stops the inherited server and starts a new one in a finally block, so the tests
 * after it still have a server to reach.
 */
package com.soldaro.virtualcointracking.fragments;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.soldaro.virtualcointracking.AgainstStubServer;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.MainActivity;
import com.soldaro.virtualcointracking.activities.PreferencesActivity;
import com.soldaro.virtualcointracking.adapters.PriceFormatter;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.model.DataLeftMenu;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TickerListFragmentTest extends AgainstStubServer {
    /** Opens the main screen as the splash does and waits until the list holds rows. */
    public static MainActivity openMain() throws InterruptedException {
        // setup() takes the activity through create, start and resume before the wait for rows
        // begins.
        return openMain(Robolectric.buildActivity(MainActivity.class).setup());
    }

    public static MainActivity openMain(ActivityController<MainActivity> controller) throws InterruptedException {
        MainActivity main = controller.get();
        RecyclerView list = main.findViewById(R.id.recycler_ticker);
        // At most 200 rounds of 50 ms sleep plus 100 ms of looper time; if rows never arrive the
        // activity is returned anyway and the caller's assertions fail.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            settle();
        }
        return main;
    }

    static void settle() {
        // Advances the main looper's clock by 100 ms and runs everything due by then, so both
        // posted results and short delays run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Hands a pull-down to the listener the list set on its SwipeRefreshLayout (the layout's own
     *  spinner animation, which would call it, doesn't run without drawing). */
    static void pullDown(SwipeRefreshLayout swipe) throws Exception {
        // The listener is private, so it is read by reflection; a renamed field would make this
        // throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Row position as the list's own adapter binds it. */
    public static View row(RecyclerView list, int position) {
        // Builds a detached holder with view type 0 rather than reading a laid-out child, so any
        // position can be read without scrolling the list there.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<CoinQuote> shown(RecyclerView list) {
        // The adapter's current coins, which after a search are only the matching ones.
        return ((PriceFormatter) list.getAdapter()).getCoins();
    }

    @Test
    public void mainScreenShowsTheFirstHundredCoinsInTheChosenCurrencyAndCachesThem() throws Exception {
        // Stored before the activity opens so the very first load formats in euros.
        SharedPrefs.setCurrency("EUR");
        MainActivity main = openMain();
        RecyclerView list = main.findViewById(R.id.recycler_ticker);
        // Only 100 rows are shown at first although Realm stores all 108 coins, as checked below.
        assertEquals(100, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Bitcoin", text(first, R.id.name));
        assertEquals("BTC", text(first, R.id.symbol));
        assertEquals("#1", text(first, R.id.txt_rank));
        // The price is passed as the message so a failure shows what was formatted.
        assertTrue(text(first, R.id.price), text(first, R.id.price).startsWith("€"));
        assertTrue(text(first, R.id.marketcap).startsWith("€"));
        assertTrue(text(first, R.id.last24h).endsWith("%"));
        assertEquals(108, RealmManager.getInstance().getRealm().where(CoinQuote.class).count());

        // Pulling the list down fetches again once the refresh interval has passed.
        SharedPrefs.putString("lastGlobalUpdate", "1");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe);
        pullDown(swipe);
        assertTrue(swipe.isRefreshing());
        // Ends once the fetch has written a new timestamp, or after 100 rounds.
        for (int i = 0; i < 100 && SharedPrefs.getString("lastGlobalUpdate", "1").equals("1"); i++) {
            Thread.sleep(50);
            settle();
        }
        assertTrue(Long.parseLong(SharedPrefs.getString("lastGlobalUpdate", "1")) > 1);
        // The spinner is cleared once the fetch has finished.
        assertFalse(swipe.isRefreshing());

        // Within the refresh interval a new main screen shows the stored coins without a fetch.
        server.stop();
        try {
            MainActivity again = openMain();
            RecyclerView cached = again.findViewById(R.id.recycler_ticker);
            assertEquals(100, cached.getAdapter().getItemCount());
            assertEquals("Bitcoin", text(row(cached, 0), R.id.name));
        } finally {
            // Port 0 lets the OS pick a free port; the property points the app at the new server,
            // which the later tests need.
            server = StubServer.start(0);
            System.setProperty("virtualcointracking.apiHost", server.url());
        }
    }

    @Test
    public void scrollingToTheBottomAddsTheRestOfTheCoinsOnce() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = main.findViewById(R.id.recycler_ticker);
        // From the top to the end, then again after a pull-down has put back the first 100 rows.
        for (int pass = 0; pass < 2; pass++) {
            assertEquals(100, list.getAdapter().getItemCount());
            // Going to the top first and then to row 99 makes the list reach its end, which asks
            // for the remaining coins.
            list.scrollToPosition(0);
            settle();
            list.scrollToPosition(99);
            settle();
            // Collects distinct ids, so duplicated rows would leave fewer ids than rows.
            List<String> ids = new ArrayList<>();
            for (CoinQuote coin : shown(list))
                if (!ids.contains(coin.getId())) ids.add(coin.getId());
            assertEquals(108, list.getAdapter().getItemCount());
            // 108 rows with 108 distinct ids means the 8 remaining coins were added once, with
            // nothing repeated.
            assertEquals(108, ids.size());
            assertEquals("#108", text(row(list, 107), R.id.txt_rank));
            // Reaching the new end must not add another page, so the count stays 108.
            list.scrollToPosition(107);
            settle();
            assertEquals(108, list.getAdapter().getItemCount());
            // The pull-down puts the first 100 rows back, which the next pass asserts before
            // scrolling again.
            pullDown((SwipeRefreshLayout) main.findViewById(R.id.swipe));
        }
    }

    @Test
    public void anErrorAnswerOnFirstStartLeavesTheFetchToBeDone() throws Exception {
        // The app now asks the stub under the /down path, so the first fetch gets an error answer.
        System.setProperty("virtualcointracking.apiHost", server.url() + "/down");
        try {
            // Built directly instead of through openMain, whose wait for rows would run through
            // all 200 rounds.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            SwipeRefreshLayout swipe = main.findViewById(R.id.swipe);
            for (int i = 0; i < 100 && swipe.isRefreshing(); i++) {
                Thread.sleep(50);
                settle();
            }
            assertFalse(swipe.isRefreshing());
            // Both keys stay at their defaults, so a later start still sees the first fetch as not
            // done.
            assertEquals("0", SharedPrefs.getString("lastGlobalUpdate", "0"));
            assertEquals("", SharedPrefs.getString("firstStart", ""));
        } finally {
            // Restores the real host for the tests that follow.
            System.setProperty("virtualcointracking.apiHost", server.url());
        }
    }

    @Test
    public void searchNarrowsTheRowsAndBackClosesTheSortHeaderThenTheSearch() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = main.findViewById(R.id.recycler_ticker);
        // The first Back hides the sort header and does not finish the activity.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.sorting_layout).getVisibility());
        assertFalse(main.isFinishing());
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(View.VISIBLE, main.findViewById(R.id.searching_layout).getVisibility());
        EditText search = main.findViewById(R.id.edit_search);

        // setText runs the text listener at once, so the filtered coins can be read without
        // settling.
        search.setText("bitcoin");
        List<String> found = new ArrayList<>();
        for (CoinQuote coin : shown(list))
            found.add(coin.getName());
        assertTrue(found.contains("Bitcoin") && found.contains("Bitcoin Cash"));
        for (String name : found)
            assertTrue(name, name.toLowerCase().contains("bitcoin"));
        // The row bound at Bitcoin's index in the filtered list shows Bitcoin, so the adapter
        // binds from the filtered coins.
        assertEquals("Bitcoin", text(row(list, found.indexOf("Bitcoin")), R.id.name));

        search.setText("zzqx");
        // A query that matches no coin leaves no rows.
        assertEquals(0, list.getAdapter().getItemCount());

        // Back closes the search and restores the 100 unfiltered rows; only the Back after that
        // finishes the activity.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.searching_layout).getVisibility());
        assertEquals(100, list.getAdapter().getItemCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void headerAndDialogSortOrderTheRows() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = main.findViewById(R.id.recycler_ticker);

        // The first click sorts by price ascending and shows the up arrow; the second click
        // reverses the order.
        main.findViewById(R.id.price_btn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.price_up).getVisibility());
        assertOrdered(list, "price", 1);
        main.findViewById(R.id.price_btn).performClick();
        assertOrdered(list, "price", -1);

        // The dialog preselects the stored sort (price, descending) at price's place in R.array.sortby.
        shadowOf(main).clickMenuItem(R.id.action_sort);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String[] sortby = main.getResources().getStringArray(R.array.sortby);
        // The header clicks stored price descending, so the dialog opens with Price selected.
        assertEquals("Price", sortby[dialog.getSelectedIndex()]);
        // As the assertions show, the positive button applies the selection ascending and the
        // negative button descending.
        dialog.setSelectedIndex(2);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Market cap", sortby[2]);
        assertOrdered(list, "cap", 1);

        shadowOf(main).clickMenuItem(R.id.action_sort);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog reopens on the market-cap choice stored by the previous one.
        assertEquals(2, dialog.getSelectedIndex());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertOrdered(list, "cap", -1);

        // A sort from the dialog without a header arrow (24h change) is kept; on the next start the
        // header buttons still sort.
        shadowOf(main).clickMenuItem(R.id.action_sort);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 4 in R.array.sortby is the 24h change.
        dialog.setSelectedIndex(4);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // A new main activity reads the stored 24h sort; a click on price must still sort
        // ascending by price and show its arrow.
        main = openMain();
        list = main.findViewById(R.id.recycler_ticker);
        main.findViewById(R.id.price_btn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.price_up).getVisibility());
        assertOrdered(list, "price", 1);
    }

    private static void assertOrdered(RecyclerView list, String field, int direction) {
        // Starts below every value for ascending and above every value for descending, so the
        // first coin always passes.
        double previous = direction > 0 ? -Double.MAX_VALUE : Double.MAX_VALUE;
        // Requires at least 100 rows so an empty list can't pass without checking anything.
        assertTrue(list.getAdapter().getItemCount() >= 100);
        for (CoinQuote coin : shown(list)) {
            // Any field name other than "price" is read as market cap.
            double value = field.equals("price") ? coin.getPriceUsd() : coin.getMarketCapUsd();
            // Equal neighbours pass in both directions; with direction -1 the values 5.0, 5.0, 4.0
            // pass.
            assertTrue(field + " at " + coin.getName(), direction > 0 ? value >= previous : value <= previous);
            previous = value;
        }
    }

    @Test
    public void gridToggleShowsTwoColumns() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = main.findViewById(R.id.recycler_ticker);
        // The layout button switches to a two-column grid, whose rows have a second view and show
        // the rank as "Rank 1" instead of "#1"; a second click switches back.
        main.findViewById(R.id.menu_item_layout).performClick();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(100, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertNotNull(first.findViewById(R.id.second));
        assertEquals("Rank 1", text(first, R.id.txt_rank));

        main.findViewById(R.id.menu_item_layout).performClick();
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("#1", text(row(list, 0), R.id.txt_rank));
    }

    @Test
    public void currencyPickedInSettingsOrInTheListShowsOnTheRows() throws Exception {
        SharedPrefs.setCurrency("USD");
        // The controller is kept so the main activity can be stopped and restarted around the
        // settings screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = openMain(controller);
        RecyclerView list = main.findViewById(R.id.recycler_ticker);
        assertTrue(text(row(list, 0), R.id.price).startsWith("$"));

        // Settings -> Default currency -> EUR, then Back to the list.
        ListView drawer = main.findViewById(R.id.left_drawer_list);
        int settingsRow = 0;
        while (!((DataLeftMenu) drawer.getAdapter().getItem(settingsRow)).getTexts()[0].equals("Settings")) settingsRow++;
        drawer.performItemClick(null, settingsRow, settingsRow);
        // Pauses and stops the main activity as the settings screen covering it would.
        controller.pause().stop();
        // The settings activity is built from the intent the drawer click started.
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("defaultCurrency").performClick();
        // Runs the looper so the picker fragment has been added before pick looks it up by tag.
        settle();
        pick(settings.getSupportFragmentManager(), "EUR");
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Restarting and resuming the main activity lets it show the currency chosen in settings.
        controller.restart().resume();
        settle();

        CoinQuote bitcoin = shown(list).get(0);
        assertEquals("Bitcoin", bitcoin.getName());
        // Asks the stub directly for the USD to EUR rate; the \A delimiter makes the whole body
        // one token.
        String rate = new Scanner(new URL(server.url() + "/data/price?fsym=USD&tsyms=EUR").openStream()).useDelimiter("\\A").next();
        // Keeps only digits and dots, so the body must carry a single positive number.
        double eurRate = Double.parseDouble(rate.replaceAll("[^0-9.]", ""));
        String price = text(row(list, 0), R.id.price);
        assertTrue(price, price.startsWith("€"));
        // With the symbol and grouping marks stripped, the shown price must equal the USD price
        // times that rate to within 0.01.
        assertEquals(bitcoin.getPriceUsd() * eurRate, Double.parseDouble(price.replaceAll("[^0-9.]", "")), 0.01);
        Toolbar actionBar = main.findViewById(R.id.action_bar);
        assertEquals("EUR", actionBar.getMenu().findItem(R.id.action_currency).getTitle().toString());
        assertEquals("Currency units(EUR)", ((FloatingActionButton) main.findViewById(R.id.menu_item_converter)).getLabelText());

        // The list's own picker.
        shadowOf(main).clickMenuItem(R.id.action_currency);
        settle();
        pick(main.getSupportFragmentManager(), "GBP");
        assertEquals("GBP", SharedPrefs.getCurrency());
        // Switching currency keeps the 100 rows and only changes their formatting.
        assertEquals(100, list.getAdapter().getItemCount());
        assertTrue(text(row(list, 0), R.id.price).startsWith("£"));
    }

    private static void pick(FragmentManager fragments, String code) {
        // The picker fragment is found by its tag, and its root view is the ListView of
        // currencies.
        ListView currencies = (ListView) fragments.findFragmentByTag("CURRENCY_PICKER").getView();
        int at = 0;
        while (!currencies.getAdapter().getItem(at).toString().startsWith(code)) at++;
        currencies.performItemClick(null, at, at);
        // Runs the looper so the choice has been applied before the caller checks it.
        settle();
    }
}
