/*
 * Robolectric test of the converter on drawer row 2. It picks a coin, types an amount on either
 * side and checks the other field and the price label. The first check is in USD; EUR is then
 * chosen from the currency picker dialog. A past date and time are set through the date and time
 * dialogs, and the result is compared with the stub's historic endpoint, queried directly. The
 * reset button is pressed last. Every expected value is computed from the CoinQuote prices cached
 * by openMain and from the rate in SharedPrefs.
 */
package com.soldaro.virtualcointracking.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.MainActivity;
import com.soldaro.virtualcointracking.data.SharedPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConverterFragmentTest extends DrawerScreens {

    @Test
    public void convertsBothWaysAtLiveAndPastPrices() throws Exception {
        MainActivity main = openMain();
        final View screen = openRow(main, 2).getView();
        Spinner coins = screen.findViewById(R.id.spinner_cryptocurrency);
        EditText crypto = screen.findViewById(R.id.editTextCrypto);
        final EditText fiat = screen.findViewById(R.id.editTextFiat);
        // Both prices are read from the Realm cache that openMain waited to fill, so the expected
        // numbers use the same quotes that are on screen.
        double btc = quote("bitcoin").getPriceUsd(), eth = quote("ethereum").getPriceUsd();

        // Bitcoin in USD, both ways.
        select(coins, "Bitcoin (BTC)");
        type(crypto, "2");
        // Crypto to fiat is printed with three decimals: at a price of 10000, "2" gives
        // "20000.000" (String.format uses the default locale's separator).
        assertEquals(String.format("%.3f", 2 * btc), fiat.getText().toString());
        assertEquals(String.format("%.3f", 2 * btc) + " USD", text(screen, R.id.tvPriceConvert));
        type(fiat, "1000");
        // Fiat to crypto uses %f, six decimals: 1000 at a price of 10000 gives "0.100000".
        assertEquals(String.format("%f", 1000 / btc), crypto.getText().toString());

        // Ethereum in EUR, picked from the currency picker, both ways.
        screen.findViewById(R.id.spinner_currency).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ListView currencies = (ListView) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CURRENCY_PICKER")).getView();
        // Every entry whose text starts with "EUR" is clicked, not only the first one.
        for (int i = 0; i < currencies.getCount(); i++) {
            if (currencies.getItemAtPosition(i).toString().startsWith("EUR")) {
                shadowOf(currencies).performItemClick(i);
            }
        }
        // The rate is read after the pick, and the fiat value is amount × price × rate; for
        // example 3 ETH at 200 USD with a rate of 0.9 gives "540.000".
        double eur = SharedPrefs.getRateToUsd("EUR");
        select(coins, "Ethereum (ETH)");
        type(crypto, "3");
        assertEquals(String.format("%.3f", 3 * eth * eur), fiat.getText().toString());
        assertEquals(String.format("%.3f", 3 * eth * eur) + " EUR", text(screen, R.id.tvPriceConvert));
        type(fiat, "500");
        assertEquals(String.format("%f", 500 / (eth * eur)), crypto.getText().toString());
        // Sets the amount back to 3 so that the historic result below has a known multiplier, 3 ×
        // then.
        type(crypto, "3");

        // A past date: the fiat value comes from the stub's historic price.
        Calendar past = Calendar.getInstance();
        // Two days back; the date dialog leads to a time dialog.
        past.add(Calendar.DAY_OF_MONTH, -2);
        screen.findViewById(R.id.datetimepicker).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(past.get(Calendar.YEAR), past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the time dialog appear before getLatestDialog is called again.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(12, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The historic fetch is done once the fiat field is filled and the loading view is GONE.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fiat.length() > 0 && screen.findViewById(R.id.loading).getVisibility() == View.GONE;
            }
        });
        // Rebuilds the 12:00 time chosen in the dialog; milliseconds are not cleared, but dividing
        // by 1000 below drops them.
        past.set(Calendar.HOUR_OF_DAY, 12);
        past.set(Calendar.MINUTE, 0);
        past.set(Calendar.SECOND, 0);
        // The timestamp is sent in seconds, and the stub is asked for ETH in EUR and USD.
        URL historic = new URL(server.url() + "/data/pricehistorical?fsym=ETH&tsyms=EUR,USD&ts=" + past.getTimeInMillis() / 1000);
        double then;
        try (InputStream in = historic.openStream()) {
            // The "\\A" delimiter makes Scanner return the whole response as one token.
            then = new JSONObject(new Scanner(in).useDelimiter("\\A").next()).getJSONObject("ETH").getDouble("EUR");
        }
        // The tolerance is 0.1% of the expected value.
        assertEquals(3 * then, Double.parseDouble(fiat.getText().toString()), 3 * then * 1e-3);

        // Reset returns to now and the cached price; an emptied amount gives zero.
        screen.findViewById(R.id.reset_button).performClick();
        // After reset the fiat value matches the live, cached EUR price again.
        assertEquals(String.format("%.3f", 3 * eth * eur), fiat.getText().toString());
        type(crypto, "");
        // An empty amount is treated as zero, giving "0.000" and a unit label of "0\nEthereum
        // (ETH)".
        assertEquals("0.000", fiat.getText().toString());
        assertEquals("0\nEthereum (ETH)", text(screen, R.id.tvUnitChose));
    }

    private static void select(Spinner spinner, String label) {
        // Selects every entry whose label equals the given text; the idle then lets the selection
        // listener run before the caller types.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(label)) {
                spinner.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into field as a user does: focus first, then the text. */
    private static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
    }

    private static String text(View screen, int id) {
        // Casts to TextView; any other view type throws ClassCastException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
