/*
 * Gives static access to one preferences file through a singleton whose only state is the context
 * that setContext provides, which MainApplication.onCreate does first. Besides plain get, put,
 * contains and remove, it stores the chosen currency with a default taken from the device locale.
 * It also returns built-in exchange rates that an entry named fx_ plus the currency code can
 * override.
 */
package com.soldaro.virtualcointracking.data;

import android.content.Context;

import com.soldaro.virtualcointracking.R;

import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;

/**
 * All values live in the private preferences file "CRC". Until setContext is called, writes are
 * dropped and contains is false. getInt returns 0 and getString returns "" in that state.
 */
public class SharedPrefs {
    /**
     * Key the chosen currency is stored under. It is public and not final, so any code can change
     * which key getCurrency and setCurrency use.
     */
    public static String currencyKey = "currency";
    private static SharedPrefs instance;
    private Context context;

    private SharedPrefs() {
    }

    public static SharedPrefs getInstance() {
        if (instance == null)
            instance = new SharedPrefs();
        return instance;
    }

    /**
     * apply updates the in-memory values at once and writes to disk later, so a read right after
     * sees the new value.
     */
    public static void putInt(String key, int value) {
        if (getInstance().context != null)
            getInstance().context.getSharedPreferences("CRC", Context.MODE_PRIVATE)
                    .edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        if (getInstance().context != null)
            getInstance().context.getSharedPreferences("CRC", Context.MODE_PRIVATE)
                    .edit().putString(key, value).apply();
    }

    public static boolean contains(String key) {
        return getInstance().context != null && getInstance().context.getSharedPreferences("CRC", Context.MODE_PRIVATE).contains(key);
    }

    public static int getInt(String key, int defValue) {
        if (getInstance().context == null)
            return 0;
        return getInstance().context.getSharedPreferences("CRC", Context.MODE_PRIVATE).getInt(key, defValue);
    }

    /**
     * detectDefaultCurrency runs on every call, even when a currency is stored. Without a context
     * this returns "" rather than "USD", because getString returns "" first.
     */
    public static String getCurrency() {
        return getString(currencyKey, detectDefaultCurrency());
    }

    public static String getString(String key, String defValue) {
        if (getInstance().context == null)
            return "";
        return getInstance().context.getSharedPreferences("CRC", Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void remove(String key) {
        if (getInstance().context != null)
            getInstance().context.getSharedPreferences("CRC", Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    /**
     * Takes the currency of the default locale and keeps it only if R.array.currency_array lists
     * it; a de_DE locale gives EUR when EUR is listed, otherwise USD. Currency.getInstance throws
     * IllegalArgumentException for a locale with no supported country. It returns null for a
     * region without a currency, which fails at getCurrencyCode. Both cases give USD.
     */
    private static String detectDefaultCurrency() {
        if (getInstance().context == null)
            return "USD";
        try {
            Currency currencyInstance = Currency.getInstance(Locale.getDefault());
            String currencyCode = currencyInstance.getCurrencyCode();
            return Arrays.asList(getInstance().context.getResources().getStringArray(R.array.currency_array)).contains(currencyCode) ? currencyCode : "USD";
        } catch (NullPointerException e) {
            return "USD";
        } catch (IllegalArgumentException e) {
            return "USD";
        }
    }

    public static void setCurrency(String currency) {
        putString(currencyKey, currency);
    }

    // Built-in rates are only defaults; a stored "fx_" value takes precedence
    public static float getRateToUsd(String currency) {
        // An unlisted code keeps 1.0 and still goes through the fx_ lookup below; a null currency
        // makes the switch throw NullPointerException.
        float rate = 1.0F;
        switch (currency) {
            // USD returns before the lookup, so a stored fx_USD is never read.
            case "USD":
                return 1.0F;
            case "EUR":
                rate = 0.84367F;
                break;
            case "RUB":
                rate = 58.293F;
                break;
            case "AUD":
                rate = 1.2957F;
                break;
            case "BGN":
                rate = 1.65F;
                break;
            case "BRL":
                rate = 3.3198F;
                break;
            case "CAD":
                rate = 1.2703F;
                break;
            case "CHF":
                rate = 0.99004F;
                break;
            case "CNY":
                rate = 6.576F;
                break;
            case "CZK":
                rate = 21.724F;
                break;
            case "DKK":
                rate = 6.2805F;
                break;
            case "GBP":
                rate = 0.74722F;
                break;
            case "HKD":
                rate = 7.8164F;
                break;
            case "HRK":
                rate = 6.3629F;
                break;
            case "HUF":
                rate = 263.07F;
                break;
            case "IDR":
                rate = 13558.0F;
                break;
            case "ILS":
                rate = 3.4848F;
                break;
            case "INR":
                rate = 64.039F;
                break;
            case "JPY":
                rate = 113.36F;
                break;
            case "KRW":
                rate = 1076.8F;
                break;
            case "MXN":
                rate = 19.511F;
                break;
            case "MYR":
                rate = 4.0795F;
                break;
            case "NOK":
                rate = 8.3492F;
                break;
            case "NZD":
                rate = 1.4261F;
                break;
            case "PHP":
                rate = 50.099F;
                break;
            case "PLN":
                rate = 3.5413F;
                break;
            case "RON":
                rate = 3.9163F;
                break;
            case "SEK":
                rate = 8.3799F;
                break;
            case "SGD":
                rate = 1.3439F;
                break;
            case "THB":
                rate = 32.76F;
                break;
            case "TRY":
                rate = 3.8176F;
                break;
            case "ZAR":
                rate = 12.705F;
                break;
        }
        // With no "fx_JPY" stored this returns 113.36, and a stored "110.5" returns 110.5. Stored
        // text that is not a number makes parseFloat throw NumberFormatException. Without a
        // context nothing is stored, so the default rate is returned.
        if (getInstance().context == null)
            return rate;
        // The default is the built-in rate as text, so with nothing stored it parses back to the
        // same float.
        return Float.parseFloat(SharedPrefs.getString("fx_" + currency, String.valueOf(rate)));
    }

    /**
     * MainApplication passes the application context; passing null brings back the no-context
     * behaviour.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
