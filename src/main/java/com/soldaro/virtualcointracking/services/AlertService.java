/*
 * Runs one price check per alarm on the IntentService worker thread, then arms the next alarm, so
 * checks repeat in a chain with AlertReceiver. Each run reads the saved alert map from SharedPrefs
 * and fetches one ticker list. It then compares each enabled alert's high and low limits with the
 * price of the matching quote in the alert's currency. Each hit posts a notification through
 * showPriceAlert. After the checks, one sound plays on the main thread, and one-time alerts that
 * fired have their triggered limit cleared and saved back. Every path ends with
 * completeWakefulIntent, which releases the wake lock taken by the receiver.
 */
package com.soldaro.virtualcointracking.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.FlowActivity;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.remote.NetworkMonitor;
import com.soldaro.virtualcointracking.model.AlertItem;
import com.soldaro.virtualcointracking.receiver.AlertReceiver;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Check notification alerts in a background thread.
 */
public class AlertService extends IntentService
{
    /**
     * IntentService needs a no-argument constructor so the system can create it; the name labels
     * its worker thread.
     */
    public AlertService()
    {
        super("AlertService");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    // Schedules the next price check 20 minutes from now.
    private void rescheduleAlarm(Intent intent, boolean online)
    {
        // Nothing is scheduled when online is false or the device is below KitKat, and the chain
        // of checks then stops; onHandleIntent passes false only when no alert symbols were
        // loaded.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && online)
        {
            // Log this to see if alarmManager is still working properly.
            Log.d("alarm", System.currentTimeMillis() + ": rescheduleAlarm()");

            AlarmManager alarmMgr = (AlarmManager) getApplication().getSystemService(ALARM_SERVICE);
            Intent newIntent = new Intent(getApplication(), AlertReceiver.class);
            newIntent.setAction("com.soldaro.virtualcointracking.PRICECHECK");
            // The fixed request code and FLAG_UPDATE_CURRENT yield the same PendingIntent on every
            // call, so AlarmManager replaces any pending alarm instead of adding a second one.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplication(),
                    1001,
                    newIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Log.d("AlertService", new Date().getTime() + (": AlarmService triggered"));
            // The trigger time is the current wall-clock time plus 20 minutes, that is 1,200,000
            // ms later, read back through getTimeInMillis.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.MINUTE, 20);

            // setExactAndAllowWhileIdle lets the alarm fire during Doze; RTC_WAKEUP wakes the
            // device in both branches.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {
                // APIs written for Marshmallow+.
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
            }
            else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(),
                        alarmIntent);
            }
        }
    }

    /**
     * Plays the alert sound once and releases the MediaPlayer when playback completes; it runs on
     * the main looper, which outlives this service's worker thread.
     */
    class PlayNotificationSoundRunnable implements Runnable {
        public void run()
        {
            MediaPlayer mp = MediaPlayer.create(getApplication(), R.raw.notif_sound_01);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) { player.release(); }
            });
            mp.start();
        }
    }


    /**
     * Subclassing TypeToken keeps the nested generic type at runtime, so Gson builds a map of
     * symbol to a list of AlertItem rather than raw maps.
     */
    class PriceAlertMapTypeToken extends TypeToken<HashMap<String, ArrayList<AlertItem>>> {}

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!NetworkMonitor.getInstance().isOnline())
        {
            // Without a connection, only schedule the next check so the alarm keeps repeating.
            rescheduleAlarm(intent, true);

            // Complete the wake broadcast.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);

            return;
        }

        // Load alerts, if any
        HashMap<String, ArrayList<AlertItem>> mapPricingAlerts = new HashMap<String, ArrayList<AlertItem>>();

        ArrayList<AlertItem> arrayAlertItems;
        AlertItem alertItem;

        try {
            Gson gson = new Gson();
            // A missing key gives an empty string and keeps the empty map; a parse failure is
            // caught and also keeps it, so no alert fires and symbolCount stays 0.
            String json = SharedPrefs.getString("alertsNew", "");

            // If json is empty, skip; no alert will be triggered.
            if (!json.isEmpty()) {
                mapPricingAlerts = gson.fromJson(json, new PriceAlertMapTypeToken().getType());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        boolean alertTriggered = false;
        boolean saveAlertPreference = false; // e.g., for one-time alerts
        Response<List<CoinQuote>> response = null;

        try {
            // execute() blocks until the reply arrives, which the worker thread allows; on
            // IOException response stays null.
            response = MainApplication.apiProvider.getMarketApi().getTicker(
                    "BTC",
                    MainApplication.tickerLimit).execute();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        int symbolCount = 0;
        int notificationId = 0;
        for (String symbol : mapPricingAlerts.keySet())
        {
            symbolCount++;
            // notificationId becomes 2 times the number of quotes listed before the matching one.
            // A match at index 3 gives 6. The coin's alert i adds 2 times i times the number of
            // quotes, so each alert has its own notification and no other coin's id.
            notificationId = 0;

            // The symbol is counted before this check, so with two saved symbols and no usable
            // reply symbolCount is still 2 and the alarm is rearmed.
            if (response == null || !response.isSuccessful()) continue;

            List<CoinQuote> quotes = response.body();
            for (CoinQuote coinQuote: quotes) {
                if (coinQuote.getSymbol().equals(symbol)) {
                    arrayAlertItems = mapPricingAlerts.get(symbol);

                    // Check the alerts the user set for this symbol. If an enabled alert has a
                    // high or low value set, compare it with the current price.
                    for (int i = 0; i < arrayAlertItems.size(); ++i) {
                        alertItem = arrayAlertItems.get(i);

                        // anyValueSet skips alerts with no limits; below, a high or low of zero
                        // also counts as that side being off.
                        if (alertItem.isEnabled() && alertItem.anyValueSet()) {
                            String currency = alertItem.getCurrency();
                            double activePrice = coinQuote.getPrice(currency);
                            String activePriceWithCurrency = MainApplication.formatAmount(activePrice, currency, false);

                            if (alertItem.getHigh() > 0) {
                                if (activePrice > alertItem.getHigh()) {
                                    // Worked id: a match at quote index 3 of 100 quotes gives base
                                    // 6, so alert 0 uses 6 and alert 1 uses 6 + 200 = 206.
                                    showPriceAlert(alertItem, symbol, currency, notificationId + 2 * quotes.size() * i, activePriceWithCurrency, true, coinQuote);

                                    // One-time alerts are disabled once triggered.
                                    if (alertItem.getOneTime())
                                    {
                                        // A zero high fails the > 0 test on later runs, so this
                                        // side stays silent until a new limit is set; the low
                                        // limit is untouched.
                                        alertItem.setHigh(0.0F);
                                        saveAlertPreference = true;
                                    }
                                    alertTriggered = true;
                                }
                            }

                            if (alertItem.getLow() > 0) {
                                // The comparison is strict, so a price exactly equal to the low
                                // limit does not trigger.
                                if (activePrice < alertItem.getLow()) {
                                    showPriceAlert(alertItem, symbol, currency, notificationId + 2 * quotes.size() * i, activePriceWithCurrency, false, coinQuote);

                                    // One-time alerts are disabled once triggered.
                                    if (alertItem.getOneTime())
                                    {
                                        // Same one-time rule as the high side, clearing only the
                                        // low limit.
                                        alertItem.setLow(0.0F);
                                        saveAlertPreference = true;
                                    }
                                    alertTriggered = true;
                                }
                            }
                        }
                    }
                }
                else {
                    notificationId = notificationId + 2;
                }
            }
        }

        if (alertTriggered) {
            // Play the notification sound on the main thread.
            new Handler(getMainLooper()).post(new PlayNotificationSoundRunnable());

            if (saveAlertPreference) {
                // The cleared limits live in the AlertItem objects held by mapPricingAlerts, so
                // re-serializing the whole map stores them under the same key before
                // MainApplication.loadAlerts is called.
                SharedPrefs.putString("alertsNew", new Gson().toJson(mapPricingAlerts));
                MainApplication.loadAlerts();
            }
        }

        // Keep checking only while there are alerts.
        rescheduleAlarm(intent, symbolCount != 0);

        // Complete the wake broadcast.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }


    /**
     * Builds and posts one auto-cancelling notification for a triggered limit; tapping it opens
     * FlowActivity with the coin's ticker id and the limit text. The message reads symbol, then >
     * or <, then the formatted limit, then the current price in parentheses, with three spaces
     * between parts.
     */
    private void showPriceAlert(
            AlertItem alertItem,
            String targetSymbol,
            String currentCurrency,
            int notificationId,
            String activePriceWithCurrency,
            boolean isHigh,
            CoinQuote coinQuote)
    {
        String message;

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round))
                        .setContentTitle(getString(R.string.app_name));

        // Set text for notifications
        if (isHigh) {
            message = targetSymbol + "   " + ">" + "   " + MainApplication.formatAmount(alertItem.getHigh(), currentCurrency, false) + "   " + "(" + activePriceWithCurrency + ")";
        }
        else {
            message = targetSymbol + "   " + "<" + "   " + MainApplication.formatAmount(alertItem.getLow(), currentCurrency, false) + "   " + "(" + activePriceWithCurrency + ")";
        }

        mBuilder.setContentText(message);

        Intent resultIntent = new Intent(this, FlowActivity.class);
        // CLEAR_TOP removes any activities above an existing FlowActivity in the task.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Pass the ticker ID to FlowActivity
        resultIntent.putExtra("tickerId", coinQuote.getId());

        // Carries the direction sign and the formatted limit, e.g. "> " followed by the high limit
        // in the alert's currency.
        resultIntent.putExtra("alerttype", (isHigh ? ">" : "<") + " " + MainApplication.formatAmount(isHigh ? alertItem.getHigh() : alertItem.getLow(), currentCurrency, false));
        resultIntent.putExtra("type", 4);

        // Using notificationId as request code keeps each notification's PendingIntent apart, and
        // FLAG_CANCEL_CURRENT replaces an older one with the same code so the new extras are
        // delivered.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, notificationId, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        // Gets the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(notificationId, mBuilder.build());
    }
}
