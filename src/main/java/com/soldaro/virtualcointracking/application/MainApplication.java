/*
 * Sets up process-wide state when the app starts and exposes it through static fields and helpers.
 * onCreate gives SharedPrefs its context first, because every later load reads preferences, and
 * without a context those reads come back empty. It then opens Realm, creates empty maps, and
 * fills coinExtras and alertsByCoin from JSON kept in preferences. It merges the older
 * one-alert-per-coin format into alertsByCoin once, and finally starts a background looper thread.
 * Static fields stay null until onCreate has run.
 */
package com.soldaro.virtualcointracking.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldaro.virtualcointracking.network.ApiProvider;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.model.AlertItem;
import com.soldaro.virtualcointracking.model.CoinExtras;
import com.soldaro.virtualcointracking.remote.CoinDataLoader;
import com.soldaro.virtualcointracking.remote.NetworkMonitor;
import com.soldaro.virtualcointracking.settings.AppSettingsImpl;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class MainApplication extends Application {
    /**
     * Maps a coin key to its alerts. onCreate sets an empty map; loadAlerts may replace it with a
     * new object, and migrateOldAlerts adds to it. Code that holds the old reference does not see
     * a replacement.
     */
    public static HashMap<String, ArrayList<AlertItem>> alertsByCoin;
    private static Context appContext;
    private static Handler mainHandler = new Handler();
    private static HandlerThread backgroundThread = new HandlerThread("app_background");
    public static ApiProvider apiProvider;
    public static int tickerLimit = 1300;
    public static int cacheMinutes = 4;
    public static HashMap<String, CoinExtras> coinExtras;
    public static HashMap<String, AlertItem> alertsById;
    public static RealmManager realmManager;
    /**
     * Posts work to backgroundThread; null until onCreate has started that thread.
     */
    private static Handler backgroundHandler;
    private AppSettingsImpl settings;


    /**
     * Parses with Double.parseDouble, so "12.5" gives 12.5, while null, "abc" or "1,5" give 0.0; a
     * parse failure only prints its stack trace. AppRealmMigration uses this to turn stored text
     * into numbers.
     */
    public static double parseDoubleOrZero(String value) {
        double parsedValue = 0.0f;
        if (value != null) {
            try {
                parsedValue = Double.parseDouble(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return parsedValue;
    }

    /**
     * Chooses a formatter by currency. USD gets an English currency format, BTC and RUB a plain
     * number in the default locale, and any other code a default-locale currency format set to
     * that code. An unknown code makes Currency.getInstance throw IllegalArgumentException.
     */
    public static String formatAmount(double amount, String currency, boolean whole) {
        NumberFormat format;
        if (currency.equals("USD"))
            format = NumberFormat.getCurrencyInstance(Locale.ENGLISH);
        else if (currency.equals("BTC") || currency.equals("RUB"))
            format = NumberFormat.getNumberInstance(Locale.getDefault());
        else
            format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // Bands by absolute value: below 0.01 keeps at least 7 fraction digits, below 1 at least
        // 4, below 100 at most 2, and from 100 at most 0 when whole is set, otherwise 2. With
        // whole set, 1234.6 in USD prints as 1,235 with the USD symbol.
        double absAmount = Math.abs(amount);
        if (absAmount < 0.01)
            format.setMinimumFractionDigits(7);
        else if (absAmount < 1)
            format.setMinimumFractionDigits(4);
        else if (absAmount < 100)
            format.setMaximumFractionDigits(2);
        else if (absAmount >= 100)
            format.setMaximumFractionDigits(whole ? 0 : 2);

        // BTC amounts from 0.000001 up get the ฿ suffix; smaller ones are multiplied by 100000000
        // and get the sat suffix. For 0.0000005, lowering the maximum to 4 also lowers the earlier
        // minimum of 7 to 4, so 50 prints as 50.0000 sat in an English locale.
        if (currency.equals("BTC")) {
            if (absAmount >= 0.000001)
                return format.format(amount) + " ฿";
            format.setMaximumFractionDigits(4);
            return format.format(amount * 100000000) + " sat";
        } else if (currency.equals("RUB")) {
            return format.format(amount) + " ₽";
        } else format.setCurrency(Currency.getInstance(currency));
        return format.format(amount);
    }

    /**
     * Returns 0 when the coin has no alert with any value set. Otherwise the first such alert
     * decides: 2 if it is enabled, 1 if not, and later alerts are not looked at. Needs
     * alertsByCoin to be non-null, as onCreate makes it.
     */
    public static int getAlertState(String coin) {
        int alertState = 0;
        if (alertsByCoin.containsKey(coin) && alertsByCoin.get(coin) != null) {
            for (AlertItem alert : alertsByCoin.get(coin))
                if (alert.anyValueSet()) {
                    alertState = alert.isEnabled() ? 2 : 1;
                    break;
                }
        }
        return alertState;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * An empty string leaves the current map in place, and so does a parse failure. getString
     * also returns an empty string before SharedPrefs has a context.
     */
    public static void loadAlerts() {
        try {
            Gson gson = new Gson();
            String alertListString = SharedPrefs.getString("alertsNew", "");
            if (!alertListString.isEmpty()) {
                // The TypeToken subclass keeps the generic type, so Gson builds
                // ArrayList<AlertItem> values with AlertItem elements instead of generic maps.
                java.lang.reflect.Type type = new AlertListMapTypeToken().getType();
                alertsByCoin = gson.fromJson(alertListString, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the older "alerts" entry, which holds one AlertItem per coin, and appends each alert
     * to that coin's list. For stored btc with high 0 and low 0 and eth with high 5000, only eth
     * is added. The flag is set even when the old entry is empty. An exception before it leaves
     * the flag unset, so the merge is tried again on the next start.
     */
    public static void migrateOldAlerts() {
        try {
            Gson gson = new Gson();
            String oldAlerts = SharedPrefs.getString("alerts", "");
            if (!oldAlerts.isEmpty()) {
                java.lang.reflect.Type type = new AlertMapTypeToken().getType();
                HashMap<String, AlertItem> migratedAlerts = gson.fromJson(oldAlerts, type);
                for (HashMap.Entry<String, AlertItem> alert : migratedAlerts.entrySet()) {
                    if (!(alert.getValue().getHigh() == 0 && alert.getValue().getLow() == 0)) {
                        if (alertsByCoin.containsKey(alert.getKey()) && alertsByCoin.get(alert.getKey()) != null)
                            alertsByCoin.get(alert.getKey()).add(alert.getValue());
                        else {
                            ArrayList<AlertItem> singleCoinAlerts = new ArrayList<>();
                            singleCoinAlerts.add(alert.getValue());
                            alertsByCoin.put(alert.getKey(), singleCoinAlerts);
                        }
                    }
                }
                // The merged lists replace "alertsNew"; clearing the old key keeps a rerun from
                // adding the same alerts twice.
                SharedPrefs.putString("alertsNew", gson.toJson(alertsByCoin));
                SharedPrefs.putString("alerts", "");
            }
            SharedPrefs.putInt("oldAlertsMigrated", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With nothing stored, asks CoinDataLoader to refresh and returns, leaving coinExtras as the
     * empty map onCreate made. Catching Throwable means even an Error while parsing does not stop
     * onCreate.
     */
    private static void loadCoinExtras() {
        try {
            Gson gson = new Gson();
            String coinExtrasString = SharedPrefs.getString("coinextras", "");
            if (coinExtrasString.isEmpty()) {
                CoinDataLoader.refreshCoinExtras(getAppContext(), null);
                return;
            }
            java.lang.reflect.Type type = new TypeToken<HashMap<String, CoinExtras>>() {
            }.getType();
            coinExtras = gson.fromJson(coinExtrasString, type);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public AppSettingsImpl getSettings() {
        return settings;
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
     * from then on.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        SharedPrefs.getInstance().setContext(getApplicationContext());
        NetworkMonitor.getInstance().init(getApplicationContext());
        apiProvider = new ApiProvider(this);
        RealmManager.initRealm(getApplicationContext());
        realmManager = RealmManager.getInstance();
        // The maps exist before loading, because loadAlerts keeps the current map when nothing is
        // stored and migrateOldAlerts adds into alertsByCoin.
        alertsById = new HashMap<>();
        coinExtras = new HashMap<>();
        alertsByCoin = new HashMap<>();
        loadCoinExtras();
        loadAlerts();
        // Runs after loadAlerts so the old alerts merge into those already loaded rather than
        // being overwritten by them.
        if (SharedPrefs.getInt("oldAlertsMigrated", 0) == 0)
            migrateOldAlerts();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        settings = new AppSettingsImpl(this);

        // start() must precede getLooper(), which returns null for a thread that has not started.
        // A thread can start only once, so a second Application in the same process (as in tests)
        // gets a fresh one.
        if (backgroundThread.getState() != Thread.State.NEW) {
            backgroundThread.quit();
            backgroundThread = new HandlerThread("app_background");
        }
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    static class AlertMapTypeToken extends TypeToken<HashMap<String, AlertItem>> {
    }

    static class AlertListMapTypeToken extends TypeToken<HashMap<String, ArrayList<AlertItem>>> {
    }
}
