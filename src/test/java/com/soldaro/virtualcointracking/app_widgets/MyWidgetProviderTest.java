/*
 * Creates two home-screen widgets with Robolectric's widget manager and configures them through
 * WidgetConfigActivity, one for ETH in EUR and one for BTC left at USD. It checks the stored
 * "widget_<id>_..." settings and the drawn prices. A quote is then stored in Realm, and the
 * refresh button is shown to use it while "lastGlobalUpdate" is recent; after that value is set
 * five minutes back, the widget shows the stub server's price instead. Finally, a tap on the
 * widget starts FlowActivity for the coin, and a delete broadcast for BTC removes only that
 * widget's settings.
 */
package com.soldaro.virtualcointracking.app_widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldaro.virtualcointracking.AgainstStubServer;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.FlowActivity;
import com.soldaro.virtualcointracking.activities.WidgetConfigActivity;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Widgets configured for two coins are drawn from the cache while it is fresh and from the
 * stub server after; a tap opens the coin, deleting one clears its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWidgetProviderTest extends AgainstStubServer {
    @Test
    public void configuredWidgetsShowTheirCoinsAndOpenThem() throws Exception {
        // AsyncTasks run inline on the calling thread, so widget updates finish within the idle
        // calls that follow.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Both widgets share the provider and layout. The returned ids key their settings.
        int eth = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        int btc = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);

        // A new user: nothing is cached, so the config screen loads the coins from the server.
        WidgetConfigActivity config = configure(eth, "Ethereum (ETH)", "EUR");
        // These are the five setting suffixes a configured widget gets. They are reused at the end
        // to check that all of them go. For ETH, the expected values are "ethereum", "ETH", "EUR",
        // "true" and "false".
        String[] keys = {"_id", "_crypto", "_cur", "_colorize", "_transparent"};
        String[] values = {"ethereum", "ETH", "EUR", "true", "false"};
        for (int i = 0; i < keys.length; i++)
            assertEquals(values[i], SharedPrefs.getString("widget_" + eth + keys[i], ""));
        // The config screen hands back the widget id in its result intent.
        assertEquals(eth, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // A null currency skips the picker, so BTC keeps the default USD.
        configure(btc, "Bitcoin (BTC)", null);
        assertEquals("USD", SharedPrefs.getString("widget_" + btc + "_cur", ""));
        View view = widgets.getViewFor(btc);
        assertEquals("BTC", text(view, R.id.widgetPair));
        // The expected text is the cached BTC quote's USD price, formatted by
        // MainApplication.formatAmount.
        assertEquals(MainApplication.formatAmount(cached("BTC").getPrice("USD"), "USD", true), text(view, R.id.widgetPair_lastPrice));

        // While the cache is fresh, the refresh button draws from it.
        RealmManager.getInstance().getRealm().executeTransaction(realm -> realm.copyToRealmOrUpdate(new Gson().fromJson("{\"id\":\"ethereum\",\"name\":\"Ethereum\",\"symbol\":\"ETH\",\"price_usd\":\"1000\","
                        + "\"percent_change_1h\":\"1.5\",\"percent_change_24h\":\"-2.25\",\"percent_change_7d\":\"0\"}", CoinQuote.class)));
        // The EUR price is read back from the stored quote, so the test does not depend on how
        // getPrice converts it.
        String cachedPrice = MainApplication.formatAmount(cached("ETH").getPrice("EUR"), "EUR", true);
        widgets.getViewFor(eth).findViewById(R.id.widgetUpdate).performClick();
        idle(Duration.ZERO);
        view = widgets.getViewFor(eth);
        assertEquals("ETH", text(view, R.id.widgetPair));
        assertEquals(cachedPrice, text(view, R.id.widgetPair_lastPrice));
        // A positive change gets a leading plus and two decimals, so 1.5 becomes "+1.50%". A
        // negative one keeps its own sign, so -2.25 becomes "-2.25%".
        assertEquals(String.format("+%.2f%%", 1.5), text(view, R.id.last1h));
        assertEquals(String.format("%.2f%%", -2.25), text(view, R.id.last24h));
        // The negative 24 h change must be drawn in pale_red2.
        assertEquals(app.getResources().getColor(R.color.pale_red2), ((TextView) view.findViewById(R.id.last24h)).getCurrentTextColor());

        // Five minutes after the last load the cache is stale: the widgets show the server's price.
        SharedPrefs.putString("lastGlobalUpdate", String.valueOf(System.currentTimeMillis() - 5 * 60000));
        widgets.getViewFor(eth).findViewById(R.id.widgetUpdate).performClick();
        idle(Duration.ZERO);
        // The expected price comes straight from the stub server for the same coin id.
        CoinQuote live = MainApplication.apiProvider.getMarketApi().getCoinTicker("ethereum", "bitcoin").execute().body().get(0);
        // Makes sure the price really changed, so a widget still showing the cache cannot pass.
        assertNotEquals(cachedPrice, text(widgets.getViewFor(eth), R.id.widgetPair_lastPrice));
        assertEquals(MainApplication.formatAmount(live.getPrice("EUR"), "EUR", true), text(widgets.getViewFor(eth), R.id.widgetPair_lastPrice));

        // A tap opens the coin's detail.
        widgets.getViewFor(eth).findViewById(R.id.virtual_tracing_coin_widget_rootLayout).performClick();
        idle(Duration.ZERO);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(FlowActivity.class.getName(), open.getComponent().getClassName());
        // The detail is opened with type 4 and the widget's coin id.
        assertEquals(4, open.getIntExtra("type", 0));
        assertEquals("ethereum", open.getStringExtra("tickerId"));

        // The host deletes the BTC widget: its settings go.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, MyWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, btc));
        idle(Duration.ZERO);
        for (String key : keys)
            assertFalse(SharedPrefs.contains("widget_" + btc + key));
        // The ETH widget's settings must survive the BTC deletion.
        assertTrue(SharedPrefs.contains("widget_" + eth + "_crypto"));
    }

    /**
     * Opens the config screen for a widget id and waits for the coin list. It picks the coin by
     * its exact label, and a currency by code when one is given. It then presses OK and checks
     * that the screen finished with RESULT_OK.
     */
    private static WidgetConfigActivity configure(int widgetId, String coin, String currency) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WidgetConfigActivity config = Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup().get();
        View ok = config.findViewById(R.id.action_ok);
        // OK is enabled once the coins have loaded. The loop waits up to 400 × 25 ms, about 10 s.
        for (int i = 0; i < 400 && !ok.isEnabled(); i++)
            idle(Duration.ofMillis(25));
        // The spinner gets a synthetic ACTION_UP touch at (0, 0). Its list then shows as an
        // AlertDialog, which is fetched next.
        touch(config.findViewById(R.id.spinner_cryptocurrency));
        AlertDialog coins = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks each item whose label equals the coin text, for example "Ethereum (ETH)". If no
        // label matches, nothing is chosen.
        for (int i = 0; i < coins.getListView().getCount(); i++)
            if (coin.equals(coins.getListView().getItemAtPosition(i)))
                shadowOf(coins).clickOnItem(i);
        if (currency != null) {
            touch(config.findViewById(R.id.spinner_currency));
            idle(Duration.ZERO);
            DialogFragment picker = (DialogFragment) config.getSupportFragmentManager().findFragmentByTag("CURRENCY_PICKER");
            ListView list = (ListView) picker.getView();
            for (int i = 0; i < list.getCount(); i++)
                if (list.getItemAtPosition(i).toString().startsWith(currency + " "))
                    list.performItemClick(null, i, i);
            idle(Duration.ZERO);
        }
        ok.performClick();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // Idling after OK lets work posted by the save run before the caller reads settings and
        // widget views.
        idle(Duration.ZERO);
        return config;
    }

    private static void touch(View view) {
        // Down time and event time are the same instant, so the event is a lone touch up.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static CoinQuote cached(String symbol) {
        // Returns the first stored quote with that symbol, or null when none is stored.
        return RealmManager.getInstance().getRealm().where(CoinQuote.class).equalTo("symbol", symbol).findFirst();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * A zero duration only runs tasks already due. Any other duration sleeps 25 ms of real time so
     * background work can move on, then advances the looper by the full duration.
     */
    private static void idle(Duration duration) {
        try {
            Thread.sleep(duration.isZero() ? 0 : 25);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
