package com.soldaro.virtualcointracking.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.FlowActivity;
import com.soldaro.virtualcointracking.activities.MainActivity;
import com.soldaro.virtualcointracking.adapters.MenuDrawerAdapter;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.model.AlertItem;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13: alerts made, listed, edited, disabled and deleted from the drawer's alerts screen, and shown
 * in the coin detail's alerts tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsJobTest {
    private static StubServer server;
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        System.setProperty("virtualcointracking.apiHost", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("virtualcointracking.apiHost");
        server.stop();
    }

    @Test
    public void alertsAreMadeListedEditedDisabledAndDeleted() throws Exception {
        // The coin list has cached the tickers, as on any run after the first.
        final List<CoinQuote> quotes = MainApplication.notificationManager.getMarketApi().getTicker("BTC", 100).execute().body();
        RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(quotes);
            }
        });
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView drawer = main.get().findViewById(R.id.left_drawer_list);
        MenuDrawerAdapter menus = (MenuDrawerAdapter) drawer.getAdapter();
        for (int i = 0; i < menus.getCount(); i++)
            if (menus.getMenuAt(i).getMyclass() == AlertsFragment2.class)
                drawer.performItemClick(null, i, i);
        idle(0);
        AlertsFragment2 all = (AlertsFragment2) main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        ExpandableListView list = all.getView().findViewById(R.id.listView_alerts);

        // BTC: above +10 % and below -25 % (bar at 2500), recurring. ETH: above only, one time.
        AlertNewFragment editor = add("Bitcoin - BTC");
        double btc = price("BTC");
        check(editor, R.id.check_alertabove, R.id.seekBar_alertabove, 1000);
        check(editor, R.id.check_alertbelow, R.id.seekBar_alertbelow, 2500);
        editor.getView().findViewById(R.id.radioButtonRecurring).performClick();
        editor.getView().findViewById(R.id.imgSave).performClick();
        assertTrue(editor.getActivity().isFinishing());
        editor = add("Ethereum - ETH");
        check(editor, R.id.check_alertabove, R.id.seekBar_alertabove, 500);
        editor.getView().findViewById(R.id.imgSave).performClick();
        // An alert whose sides are both left unchecked is not stored.
        editor = add("Ethereum - ETH");
        editor.getView().findViewById(R.id.imgSave).performClick();

        AlertItem btcAlert = stored("BTC", 1).get(0);
        assertEquals(btc * 1.1, btcAlert.getHigh(), btc * 1e-5);
        assertEquals(btc * 0.75, btcAlert.getLow(), btc * 1e-5);
        assertFalse(btcAlert.getOneTime());
        AlertItem ethAlert = stored("ETH", 1).get(0);
        assertEquals(price("ETH") * 1.05, ethAlert.getHigh(), price("ETH") * 1e-5);
        assertEquals(0f, ethAlert.getLow(), 0);
        assertTrue(ethAlert.getOneTime() && ethAlert.isEnabled());

        // Both are listed, each under its coin.
        main.pause().resume();
        idle(0);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        View btcRow = row(list, "Recurring");
        String conditions = ((TextView) btcRow.findViewById(R.id.conditions)).getText().toString();
        assertEquals("> " + MainApplication.formatAmount(btcAlert.getHigh(), "USD", true) + "\n< "
                + MainApplication.formatAmount(btcAlert.getLow(), "USD", true), conditions);
        assertNotNull(row(list, "One time"));

        // The coin detail's alerts tab lists the BTC alert; its switch disables it.
        Intent open = groupTap(list, "BTC");
        assertEquals("bitcoin", open.getStringExtra("tickerId"));
        FlowActivity detail = Robolectric.buildActivity(FlowActivity.class, open).setup().get();
        idle(0);
        Fragment coin = detail.getSupportFragmentManager().findFragmentById(R.id.flow_container);
        ((ViewPager) coin.getView().findViewById(R.id.viewpager)).setCurrentItem(3);
        idle(0);
        ListView tab = null;
        for (Fragment f : coin.getChildFragmentManager().getFragments())
            if (f instanceof AlertsFragment)
                tab = f.getView().findViewById(R.id.list_alerts);
        // One alert row and the add button.
        assertEquals(2, tab.getCount());
        View tabRow = tab.getAdapter().getView(0, null, tab);
        assertEquals(conditions, ((TextView) tabRow.findViewById(R.id.conditions)).getText().toString());
        ((Switch) tabRow.findViewById(R.id.alertenabled)).setChecked(false);
        assertFalse(stored("BTC", 1).get(0).isEnabled());

        // Editing the BTC alert starts from its values and replaces it.
        main.pause().resume();
        idle(0);
        btcRow = row(list, "Recurring");
        assertFalse(((Switch) btcRow.findViewById(R.id.alertenabled)).isChecked());
        list.performItemClick(btcRow, list.getPositionForView(btcRow), 0);
        editor = editor(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(((CheckBox) editor.getView().findViewById(R.id.check_alertabove)).isChecked());
        assertEquals(MainApplication.formatAmount(btcAlert.getHigh(), "USD", false),
                ((TextView) editor.getView().findViewById(R.id.tv_newpriceabove)).getText().toString());
        editor.getView().findViewById(R.id.check_alertbelow).performClick();
        editor.getView().findViewById(R.id.imgSave).performClick();
        AlertItem edited = stored("BTC", 1).get(0);
        assertEquals(btcAlert.getUuid(), edited.getUuid());
        assertEquals(btcAlert.getHigh(), edited.getHigh(), 0);
        assertEquals(0f, edited.getLow(), 0);

        // The list's switch enables it again; delete mode removes the ETH alert.
        main.pause().resume();
        idle(0);
        ((Switch) row(list, "Recurring").findViewById(R.id.alertenabled)).setChecked(true);
        assertTrue(stored("BTC", 1).get(0).isEnabled());
        shadowOf(main.get()).clickMenuItem(R.id.action_delete);
        idle(0);
        View delete = row(list, "One time").findViewById(R.id.alertdelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle(0);
        assertFalse(SharedPrefs.getString2("alertsNew", "").contains("ETH"));
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        stored("BTC", 1);
    }

    /** The menu's add, then a coin picked from the spinner's list, opens the editor. */
    private AlertNewFragment add(String coin) {
        // A pick within a second of the screen's set-up or of the last editor opened is ignored.
        idle(1100);
        shadowOf(main.get()).clickMenuItem(R.id.action_add);
        AlertDialog coins = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = coins.getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (coin.equals(items.getItemAtPosition(i).toString()))
                shadowOf(coins).clickOnItem(i);
        idle(0);
        return editor(shadowOf(main.get()).getNextStartedActivity());
    }

    private AlertNewFragment editor(Intent intent) {
        assertEquals(3, intent.getIntExtra("type", 0));
        FlowActivity flow = Robolectric.buildActivity(FlowActivity.class, intent).setup().get();
        return (AlertNewFragment) flow.getSupportFragmentManager().findFragmentById(R.id.flow_container);
    }

    private static void check(AlertNewFragment editor, int box, int bar, int progress) {
        editor.getView().findViewById(box).performClick();
        ((SeekBar) editor.getView().findViewById(bar)).setProgress(progress);
    }

    private static double price(String symbol) {
        return RealmManager.getInstance().getRealm().where(CoinQuote.class).equalTo("symbol", symbol).findFirst().getPrice("USD");
    }

    /** The coin's alerts as stored under "alertsNew". */
    private static List<AlertItem> stored(String symbol, int count) {
        Map<String, List<AlertItem>> alerts = new Gson().fromJson(SharedPrefs.getString2("alertsNew", ""),
                new TypeToken<Map<String, List<AlertItem>>>() {}.getType());
        assertEquals(count, alerts.get(symbol).size());
        return alerts.get(symbol);
    }

    private static View row(ExpandableListView list, String type) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.txtAlertType);
            if (text != null && type.equals(text.getText().toString()))
                return list.getChildAt(i);
        }
        return null;
    }

    private Intent groupTap(ExpandableListView list, String symbol) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.lblListHeader);
            if (text != null && symbol.equals(text.getText().toString()))
                list.performItemClick(list.getChildAt(i), list.getPositionForView(list.getChildAt(i)), 0);
        }
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
