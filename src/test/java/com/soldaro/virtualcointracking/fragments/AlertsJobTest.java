/*
 * Drives the alerts feature end to end: tickers fetched from the stub server are cached in Realm,
 * MainActivity's drawer opens the alerts screen, and alerts are made in the editor that
 * FlowActivity hosts for type 3. Each change is checked both in the JSON kept under "alertsNew",
 * which stored parses, and in the expandable list or the coin detail's alerts tab. idle sleeps in
 * real time and then advances the main looper by the same span, which the editor's one-second pick
 * guard and posted work need. Pausing and resuming the main activity refreshes the list after
 * changes made elsewhere.
 */
package com.soldaro.virtualcointracking.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldaro.virtualcointracking.AgainstStubServer;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.FlowActivity;
import com.soldaro.virtualcointracking.activities.MainActivity;
import com.soldaro.virtualcointracking.adapters.MenuDrawerAdapter;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.model.AlertItem;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alerts made, listed, edited, disabled and deleted from the drawer's alerts screen, and shown
 * in the coin detail's alerts tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsJobTest extends AgainstStubServer {
    /**
     * Shared by the test and add, which clicks its menu and reads the intents it starts.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void alertsAreMadeListedEditedDisabledAndDeleted() throws Exception {
        // The coin list has cached the tickers, as on any run after the first.
        final List<CoinQuote> quotes = MainApplication.apiProvider.getMarketApi().getTicker("BTC", 100).execute().body();
        // Cached so price and the add dialog's coin list find the tickers.
        RealmManager.getInstance().getRealm().executeTransaction(realm -> realm.copyToRealmOrUpdate(quotes));
        // setup runs the activity through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView drawer = main.get().findViewById(R.id.left_drawer_list);
        // Picks the drawer entry by its fragment class, so reordering the menu doesn't break the
        // test.
        for (int i = 0; i < drawer.getCount(); i++)
            if (((MenuDrawerAdapter) drawer.getAdapter()).getMenuAt(i).getMyclass() == AlertsFragment2.class)
                drawer.performItemClick(null, i, i);
        // Runs the posted work that shows the alerts screen.
        idle(0);
        ExpandableListView list = main.get().findViewById(R.id.listView_alerts);

        // BTC: above +10 % and below -25 % (bar at 2500), recurring. ETH: above +5 %, one time.
        View editor = add("Bitcoin - BTC");
        check(editor, R.id.check_alertabove, R.id.seekBar_alertabove, 1000);
        check(editor, R.id.check_alertbelow, R.id.seekBar_alertbelow, 2500);
        // The recurring choice is clicked before save, so it is part of the stored alert.
        click(editor, R.id.radioButtonRecurring, R.id.imgSave);
        check(editor = add("Ethereum - ETH"), R.id.check_alertabove, R.id.seekBar_alertabove, 500);
        click(editor, R.id.imgSave);
        // An alert whose sides are both left unchecked is not stored.
        click(add("Ethereum - ETH"), R.id.imgSave);

        AlertItem btc = stored("BTC", 1).get(0);
        // The tolerance is 1e-5 of the price, so it scales with the coin's value and allows for
        // float rounding.
        assertEquals(price("BTC") * 1.1, btc.getHigh(), price("BTC") * 1e-5);
        assertEquals(price("BTC") * 0.75, btc.getLow(), price("BTC") * 1e-5);
        assertFalse(btc.getOneTime());
        // Exactly one ETH alert proves the third editor, saved with both sides unchecked, added
        // nothing.
        AlertItem eth = stored("ETH", 1).get(0);
        assertEquals(price("ETH") * 1.05, eth.getHigh(), price("ETH") * 1e-5);
        assertTrue(eth.getLow() == 0 && eth.getOneTime() && eth.isEnabled());

        // Both are listed, each under its coin.
        main.pause().resume();
        // Lets the resumed screen rebuild its list before the group count is read.
        idle(0);
        // One group per coin with alerts: BTC and ETH.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // The list row shows each set side on its own line, high with ">" and low with "<"; the
        // detail's tab must show the same text.
        String conditions = "> " + MainApplication.formatAmount(btc.getHigh(), "USD", true) + "\n< "
                + MainApplication.formatAmount(btc.getLow(), "USD", true);
        assertEquals(conditions, text(row(list, "Recurring"), R.id.conditions));

        // A coin's header opens its detail, whose alerts tab lists the BTC alert; its switch
        // disables it.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.lblListHeader) != null && "BTC".equals(text(list.getChildAt(i), R.id.lblListHeader)))
                list.performItemClick(list.getChildAt(i), list.getPositionForView(list.getChildAt(i)), 0);
        // The header click starts the detail, its intent naming the ticker id "bitcoin" rather
        // than the BTC symbol.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("bitcoin", open.getStringExtra("tickerId"));
        // The captured intent is replayed into a real FlowActivity so its alerts tab can be read.
        ListView tab = alertsTab(Robolectric.buildActivity(FlowActivity.class, open).setup());
        // One alert row plus the add button.
        assertEquals(2, tab.getCount()); // the alert and the add button
        View tabRow = tab.getAdapter().getView(0, null, tab);
        assertEquals(conditions, text(tabRow, R.id.conditions));
        ((Switch) tabRow.findViewById(R.id.alertenabled)).setChecked(false);
        // Turning the tab's switch off writes to the stored alert at once.
        assertFalse(stored("BTC", 1).get(0).isEnabled());

        // Editing the BTC alert starts from its values and replaces it.
        main.pause().resume();
        idle(0);
        View row = row(list, "Recurring");
        // The main list shows the state set from the detail's tab.
        assertFalse(((Switch) row.findViewById(R.id.alertenabled)).isChecked());
        list.performItemClick(row, list.getPositionForView(row), 0);
        editor = editor(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(((CheckBox) editor.findViewById(R.id.check_alertabove)).isChecked());
        assertEquals(MainApplication.formatAmount(btc.getHigh(), "USD", false), text(editor, R.id.tv_newpriceabove));
        // Unchecking the below side and saving keeps high and sets low to 0.
        click(editor, R.id.check_alertbelow, R.id.imgSave);
        AlertItem edited = stored("BTC", 1).get(0);
        // Same uuid and still one alert: the edit replaced it instead of adding one.
        assertEquals(btc.getUuid(), edited.getUuid());
        assertTrue(edited.getHigh() == btc.getHigh() && edited.getLow() == 0);

        // The list's switch enables it again; delete mode removes the ETH alert, while ETH's detail
        // is open on its alerts tab.
        ActivityController<FlowActivity> ethDetail = Robolectric.buildActivity(FlowActivity.class,
                new Intent(main.get(), FlowActivity.class).putExtra("type", 1).putExtra("tickerId", "ethereum")).setup();
        // Opened before the delete, so the test can check that an already open tab drops the
        // deleted alert on resume.
        ListView ethTab = alertsTab(ethDetail);
        assertEquals(2, ethTab.getCount());
        main.pause().resume();
        idle(0);
        ((Switch) row(list, "Recurring").findViewById(R.id.alertenabled)).setChecked(true);
        assertTrue(stored("BTC", 1).get(0).isEnabled());
        // Turns on delete mode, which shows each row's delete control.
        shadowOf(main.get()).clickMenuItem(R.id.action_delete);
        idle(0);
        // "One time" is the ETH alert, the only one-time alert at this point.
        click(row(list, "One time"), R.id.alertdelete);
        idle(0);
        // The ETH key is removed from the stored map, not left with an empty list.
        assertFalse(SharedPrefs.getString("alertsNew", "").contains("ETH"));
        // Only BTC's group remains.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        stored("BTC", 1);
        // Back on ETH's detail, its tab lists only the add button, no stale alert row to tap.
        ethDetail.pause().resume();
        idle(0);
        assertEquals(1, ethTab.getCount());

        // The coin detail's bell opens the same editor; its below label tells the bound's distance.
        FlowActivity detail = Robolectric.buildActivity(FlowActivity.class, new Intent(main.get(), FlowActivity.class)
                .putExtra("type", 1).putExtra("tickerId", "bitcoin")).setup().get();
        // The bell on the BTC detail opens the editor for that coin.
        detail.findViewById(R.id.imageButton_alert).performClick();
        // Progress 4000 on the below bar is −10 %, so the new price is price × 0.9.
        check(editor = editor(shadowOf(detail).getNextStartedActivity()), R.id.check_alertbelow, R.id.seekBar_alertbelow, 4000);
        assertEquals("- 10.00 %", text(editor, R.id.textView_belowdescrease));
        assertEquals(MainApplication.formatAmount(price("BTC") * 0.9, "USD", false), text(editor, R.id.tv_newpricebelow));
        click(editor, R.id.imgSave);
        // The new alert is added after the edited one, at index 1.
        assertEquals(price("BTC") * 0.9, stored("BTC", 2).get(1).getLow(), price("BTC") * 1e-5);
        main.pause().resume();
        idle(0);
        // Only the below side is set, so the conditions line is a single "<" entry.
        assertEquals("< " + MainApplication.formatAmount(price("BTC") * 0.9, "USD", true), text(row(list, "One time"), R.id.conditions));
    }

    /** The coin detail's alerts tab. */
    private static ListView alertsTab(ActivityController<FlowActivity> detail) throws InterruptedException {
        // The detail fragment sits in flow_container; its pager's page 3 holds the alerts
        // fragment.
        Fragment coin = detail.get().getSupportFragmentManager().findFragmentById(R.id.flow_container);
        ((ViewPager) coin.getView().findViewById(R.id.viewpager)).setCurrentItem(3);
        // Lets the pager create the page's fragment before it is searched for.
        idle(0);
        for (Fragment f : coin.getChildFragmentManager().getFragments())
            if (f instanceof AlertsFragment)
                return f.getView().findViewById(R.id.list_alerts);
        // Null when no alerts fragment was found, which fails at the caller's first use.
        return null;
    }

    /** The menu's add, then a coin picked from the spinner's list, opens the editor. */
    private View add(String coin) throws InterruptedException {
        // A pick within a second of the screen's set-up or of the last editor opened is ignored.
        idle(1100);
        // The add action shows a dialog listing coins as "Name - SYMBOL".
        shadowOf(main.get()).clickMenuItem(R.id.action_add);
        AlertDialog coins = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the entry whose label matches exactly; with no match no editor is started and
        // editor fails on the missing intent.
        for (int i = 0; i < coins.getListView().getCount(); i++)
            if (coin.equals(coins.getListView().getItemAtPosition(i)))
                shadowOf(coins).clickOnItem(i);
        idle(0);
        return editor(shadowOf(main.get()).getNextStartedActivity());
    }

    private static View editor(Intent intent) {
        // Type 3 is the editor's flow, also checked by its fragment class.
        assertEquals(3, intent.getIntExtra("type", 0));
        FlowActivity flow = Robolectric.buildActivity(FlowActivity.class, intent).setup().get();
        assertTrue(flow.getSupportFragmentManager().findFragmentById(R.id.flow_container) instanceof AlertNewFragment);
        // The editor's root view, so the helpers find its ids inside it.
        return flow.findViewById(R.id.ln_root);
    }

    /**
     * Clicks the side's checkbox, then moves its bar to the given progress.
     */
    private static void check(View editor, int box, int bar, int progress) {
        click(editor, box);
        ((SeekBar) editor.findViewById(bar)).setProgress(progress);
    }

    /**
     * Clicks in the given order, so a choice can be made before save.
     */
    private static void click(View root, int... ids) {
        for (int id : ids)
            root.findViewById(id).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * USD price of the cached quote, the base from which the alert bounds are checked.
     */
    private static double price(String symbol) {
        return RealmManager.getInstance().getRealm().where(CoinQuote.class).equalTo("symbol", symbol).findFirst().getPrice("USD");
    }

    /** The coin's alerts as stored under "alertsNew". */
    private static List<AlertItem> stored(String symbol, int count) {
        // The whole "alertsNew" map, parsed with a type token so the lists hold AlertItem.
        Map<String, List<AlertItem>> alerts = new Gson().fromJson(SharedPrefs.getString("alertsNew", ""),
                new TypeToken<Map<String, List<AlertItem>>>() {}.getType());
        // Checks the coin's count; a coin with no key fails here.
        assertEquals(count, alerts.get(symbol).size());
        return alerts.get(symbol);
    }

    /**
     * Only the list's current child views are searched, returning the first row with the given
     * type label, or null.
     */
    private static View row(ExpandableListView list, String type) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.txtAlertType) != null && type.equals(text(list.getChildAt(i), R.id.txtAlertType)))
                return list.getChildAt(i);
        return null;
    }

    /**
     * The real sleep lets wall-clock checks pass; the looper is then advanced by the same span,
     * and idle(0) just runs what is due now.
     */
    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
