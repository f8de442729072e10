package com.soldaro.virtualcointracking.services;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldaro.virtualcointracking.AgainstStubServer;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.FlowActivity;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.fragments.CoinDetailFragment;
import com.soldaro.virtualcointracking.model.AlertItem;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm an alert's save sets runs AlertService, which notifies for each enabled alert past
 * its bound; the notification opens the coin's detail and a one-time bound is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertServiceTest extends AgainstStubServer {
    /**
     * Three steps in order: seed cached quotes and stored alerts, save a new alert through the UI
     * so an alarm is set, then fire that alarm and run the service it starts.
     */
    @Test
    public void scheduledCheckNotifiesPastBoundsAndOpensTheCoin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<CoinQuote> quotes = MainApplication.apiProvider.getMarketApi().getTicker("BTC", 100).execute().body();
        // The coin list has just cached the quotes; BTC's price has doubled since.
        quotes.get(0).realmSet$priceUsd(quotes.get(0).getPriceUsd() / 2);
        RealmManager.getInstance().getRealm().executeTransaction(realm -> realm.copyToRealmOrUpdate(quotes));
        // A current timestamp marks the cached quotes as fresh.
        SharedPrefs.putString("lastGlobalUpdate", String.valueOf(System.currentTimeMillis()));
        // Stored earlier: BTC one time above 90 % of its price, ETH recurring below 110 % and one
        // with both sides off, LTC disabled though past its bound.
        HashMap<String, ArrayList<AlertItem>> stored = new HashMap<>();
        // alert(high, low, oneTime, enabled); every bound is taken from the cached Realm price, so
        // the numbers follow whatever the stub serves.
        stored.put("BTC", new ArrayList<>(Arrays.asList(alert(price("BTC") * 0.9, 0, true, true))));
        stored.put("ETH", new ArrayList<>(Arrays.asList(alert(0, price("ETH") * 1.1, false, true), alert(0, 0, false, true))));
        stored.put("LTC", new ArrayList<>(Arrays.asList(alert(price("LTC") * 0.5, 0, false, false))));
        // The seeded alerts are stored as JSON under the same key the test reads back at the end.
        SharedPrefs.putString("alertsNew", new Gson().toJson(stored));
        // Called after the JSON is written, so it sees the seeded alerts.
        MainApplication.loadAlerts();

        // A new BTC alert, 20 % above the cached price, saved from the editor that the coin detail's
        // bell opens, sets the check's alarm.
        FlowActivity coinDetail = Robolectric.buildActivity(FlowActivity.class,
                new Intent(app, FlowActivity.class).putExtra("type", 1).putExtra("tickerId", "bitcoin")).setup().get();
        // The bell starts the alert editor as a new activity, built next from the started intent.
        coinDetail.findViewById(R.id.imageButton_alert).performClick();
        FlowActivity editor = Robolectric.buildActivity(FlowActivity.class, shadowOf(coinDetail).getNextStartedActivity()).setup().get();
        // Checking the above box enables the upper bound, which the seek bar then sets.
        editor.findViewById(R.id.check_alertabove).performClick();
        ((SeekBar) editor.findViewById(R.id.seekBar_alertabove)).setProgress(2000);
        editor.findViewById(R.id.imgSave).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The save sets the check to run within a minute.
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

        alarms.fireAlarm(alarm);
        shadowOf(app.getMainLooper()).idle();
        // The fired alarm starts AlertService, which Robolectric records instead of running.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlertService.class.getName(), started.getComponent().getClassName());
        // Gives the shadow player a 300 ms duration for the notification sound, so it has media
        // info for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.notif_sound_01),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        // onHandleIntent is called directly, so the check runs on the test thread and finishes
        // before the assertions.
        Robolectric.buildIntentService(AlertService.class, started).create().get().onHandleIntent(started);
        shadowOf(app.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Each crossed alert has its own notification: both BTC alerts and ETH's.
        assertEquals(3, posted.size());
        Notification btc = null;
        String texts = "";
        for (Notification notification : posted) {
            texts += shadowOf(notification).getContentText() + "\n";
            if (shadowOf(notification).getContentText().toString().startsWith("BTC"))
                btc = notification;
        }
        // The texts are joined into one string and passed as the message so a failure shows all
        // three.
        assertTrue(texts, texts.contains("BTC   >   " + MainApplication.formatAmount(price("BTC") * 0.9, "USD", false))
                && texts.contains("BTC   >   " + MainApplication.formatAmount(price("BTC") * 1.2, "USD", false)) && texts.contains("ETH   <   "));
        Intent open = shadowOf(btc.contentIntent).getSavedIntent();
        // The notification's intent carries type 4, which opens the coin detail.
        assertEquals(4, open.getIntExtra("type", 0));
        FlowActivity detail = Robolectric.buildActivity(FlowActivity.class, open).setup().get();
        CoinDetailFragment coin = (CoinDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.flow_container);
        assertEquals("bitcoin", coin.getArguments().getString("tickerId"));

        // The one-time bounds, the new one's too, are cleared and stored; the recurring and the disabled stay.
        Map<String, List<AlertItem>> after = new Gson().fromJson(SharedPrefs.getString("alertsNew", ""),
                new TypeToken<Map<String, List<AlertItem>>>() {}.getType());
        // Both BTC alerts were one-time, so their upper bounds are stored as 0 after firing.
        assertEquals(0f, after.get("BTC").get(0).getHigh(), 0);
        assertEquals(0f, after.get("BTC").get(1).getHigh(), 0);
        // ETH's recurring lower bound and LTC's disabled upper bound are stored unchanged.
        assertEquals(price("ETH") * 1.1, after.get("ETH").get(0).getLow(), 1e-3);
        assertEquals(price("LTC") * 0.5, after.get("LTC").get(0).getHigh(), 1e-3);
        // The next check is set 20 minutes ahead.
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis() + 19 * 60000);
    }

    private static AlertItem alert(double high, double low, boolean oneTime, boolean enabled) {
        AlertItem alert = new AlertItem();
        // AlertItem keeps float bounds, so the doubles are narrowed here.
        alert.setHigh((float) high);
        alert.setLow((float) low);
        alert.setOneTime(oneTime);
        alert.setEnabled(enabled);
        return alert;
    }

    private static double price(String symbol) {
        // findFirst gives null for a symbol not in Realm, which would throw here, so only seeded
        // symbols may be passed.
        return RealmManager.getInstance().getRealm().where(CoinQuote.class).equalTo("symbol", symbol).findFirst().getPrice("USD");
    }
}
