/*
 * Converts an amount of a coin into a fiat currency and back, at the cached current price or at a
 * historic price fetched over HTTP. Coin prices in USD come from Realm CoinQuote records and fiat
 * rates to USD from SharedPrefs, giving fiat = crypto × usdRate × currencyRate. A text watcher on
 * each field converts into the other, and focus checks plus the shared skipFiatUpdate flag stop a
 * value written by code from being converted back. When the selected date is 15 minutes or more
 * from now, coin, currency and date changes start PriceFetchTask, which replaces usdRate and
 * writes the fiat field from the fetched price. onCreate has to run before onCreateView, since it
 * fills the coin labels and currency codes that the spinners and the picker use.
 */
package com.soldaro.virtualcointracking.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.currency.picker.CurrencyEntry;
import com.currency.picker.CurrencyPickListener;
import com.currency.picker.CurrencyPickerDialog;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.superclasses.BasicActivity;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.network.ServiceFactory;
import com.soldaro.virtualcointracking.remote.ColorUtils;
import com.soldaro.virtualcointracking.theme.ThemeMode;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is responsible for converting the cryptocurrencies value to fiat value.
 */
public class ConverterFragment extends Fragment {

    // Loading indicators next to the unit and the price labels
    private AVLoadingIndicatorView unitLoader;
    private AVLoadingIndicatorView priceLoader;

    /**
     * unitLabel shows the crypto amount above the coin label; priceLabel shows the fiat amount
     * with its currency code.
     */
    private TextView unitLabel;
    private TextView priceLabel;

    // Fiat value of the entered cryptocurrency amount
    private double fiatAmount;

    // Cryptocurrency amount matching the entered fiat value
    private double cryptoAmount = 1.0;

    // Price of the selected cryptocurrency in USD
    private double usdRate = 1.0;

    /**
     * Moment the prices refer to. Anything within 15 minutes of now counts as current and uses the
     * cached Realm price.
     */
    private Date selectedDate;

    /**
     * Set in onCreateView to allow no date later than now and to move in 15-minute steps.
     */
    private SingleDateAndTimePicker datePicker;
    // Exchange rate of the selected fiat currency against USD
    private double currencyRate = 1;

    // Spinner for cryptocurrency types
    private SearchableSpinner coinSpinner;
    // Spinner for fiat currency types
    private SearchableSpinner currencySpinner;

    // Fiat currency codes offered in the currency picker
    private List<String> currencyCodes = new ArrayList<>();

    // Edittext field for cryptocurrency amount
    private AppCompatEditText cryptoAmountEt;

    // EditText input field for fiat currency amount
    private EditText fiatAmountEt;

    // ImageButton for converting the data
    private ImageButton convertImageButton;

    // Loading indicator shown while the historic price is fetched
    private AVLoadingIndicatorView loader;

    // Set when the fiat field is changed by code, so that the next change of the fiat field is not converted back
    private boolean skipFiatUpdate;

    // Whether the default currency still has to be applied
    private boolean firstRun = true;

    /**
     * Built once in onCreate from coinLabels.
     */
    private CoinSpinnerAdapter coinAdapter;

    /**
     * Labels take the form "Name (SYM)", and the symbol is read back as the text between the last
     * "(" and the final character.
     */
    private List<String> coinLabels = new ArrayList<>();

    /**
     * Helper function for retrieving the data from server.
     */
    private void fetchHistoricPrice() {
        // The task runs off the main thread and its result arrives in onPostExecute, so the fields
        // change only after the request finishes.
        PriceFetchTask fetch = new PriceFetchTask();

        String selectedStr = coinSpinner.getSelectedItem().toString();
        // For the label "Bitcoin (BTC)" this takes the characters after the last "(" up to, but
        // not including, the final ")", giving "BTC".
        String sym = selectedStr.substring(
                selectedStr.lastIndexOf("(") + 1,
                selectedStr.length() - 1);

        // Parameters go in the order doInBackground reads them: coin symbol (with MIOTA sent as
        // IOT), currency code, and the selected time in Unix seconds.
        fetch.execute(
                sym.equals("MIOTA") ? "IOT" : sym,
                currencySpinner.getSelectedItem().toString(),
                String.valueOf(selectedDate.getTime() / 1000));
    }

    /**
     * Helper function that is responsible for the convertion between fiat and cryptocurrency. Taking in the amount of fiat and update the field of the cryptocurrency value
     */
    private void convertFiatToCrypto() {
        // An empty fiat field zeroes both amounts and writes 0 with six decimals into the crypto
        // field.
        if (fiatAmountEt.length() == 0) {
            cryptoAmount = 0;
            fiatAmount = 0;
            cryptoAmountEt.setText(String.format("%f", 0f));
        } else {
            String fiatAmountText = fiatAmountEt.getText().toString();
            // A leading non-digit such as "." is turned into "0." and the cursor is moved to the
            // end. That setText fires FiatWatcher again, which then converts the corrected text.
            if (Character.isDigit(fiatAmountText.charAt(0))) {
                // Commas become dots so that decimal-comma input parses. For example, "200" with
                // usdRate 50 and currencyRate 0.8 gives 200 / 40 = 5 coins.
                double calcCrypto = MainApplication.parseDoubleOrZero(fiatAmountText.replace(",", ".")) / (usdRate * currencyRate);
                // The crypto field is rewritten only for a change above 1e-5, so converting the
                // same amount again leaves it alone.
                if (Math.abs(calcCrypto - cryptoAmount) > 1e-5) {
                    cryptoAmount = calcCrypto;
                    cryptoAmountEt.setText(String.format("%f", cryptoAmount));
                }
            } else {
                fiatAmountText = "0" + fiatAmountText;
                fiatAmountEt.setText(fiatAmountText);
                fiatAmountEt.setSelection(fiatAmountEt.getText().length());
            }
        }
    }

    /**
     * Helper function that is responsible for the convertion between fiat and cryptocurrency. Taking in the amount of cryptocurrency and update the field of the fiat value
     */
    private void convertCryptoToFiat() {
        // An empty crypto field zeroes both amounts and resets the fiat field and both labels to
        // zero.
        if (cryptoAmountEt.length() == 0) {
            fiatAmount = 0;
            cryptoAmount = 0;
            fiatAmountEt.setText(String.format("%.3f", 0f));

            String coin = coinSpinner.getSelectedItem().toString();
            String currencyCode = currencySpinner.getSelectedItem().toString();

            unitLabel.setText("0\n" + coin);
            priceLabel.setText(String.format("%.3f", 0f) + " " + currencyCode);
        } else {
            String cryptoAmountText = cryptoAmountEt.getText().toString();
            // Same leading-digit rule as in convertFiatToCrypto, applied to the crypto field.
            if (Character.isDigit(cryptoAmountText.charAt(0))) {
                // For example, "2" with usdRate 50 and currencyRate 0.8 gives 2 × 50 × 0.8 = 80,
                // shown as "80.000". The labels change only together with the fiat value.
                double calcFiat = MainApplication.parseDoubleOrZero(cryptoAmountText.replace(",", ".")) * usdRate * currencyRate;
                if (Math.abs(calcFiat - fiatAmount) > 1e-5) {
                    fiatAmount = calcFiat;
                    fiatAmountEt.setText(String.format("%.3f", fiatAmount));

                    final String coin = coinSpinner.getSelectedItem().toString();
                    final String currencyCode = currencySpinner.getSelectedItem().toString();

                    unitLabel.setText(cryptoAmountEt.getText().toString() + "\n" + coin);
                    priceLabel.setText(String.format("%.3f", fiatAmount) + " " + currencyCode);
                }
            } else {
                cryptoAmountText = "0" + cryptoAmountText;
                cryptoAmountEt.setText(cryptoAmountText);
                cryptoAmountEt.setSelection(cryptoAmountEt.getText().length());
            }
        }
    }

    /**
     * Helper function that shows the currency picker
     */
    private void showCurrencyPicker() {
        final CurrencyPickerDialog picker = CurrencyPickerDialog.newInstance("");

        //We need to clone the array to an arrayList so that we can mutate it.
        List<CurrencyEntry> currencies = new ArrayList<>(CurrencyEntry.getAll());

        // Keeps only the library entries whose upper-cased code is in currencyCodes.
        ListIterator<CurrencyEntry> iterator = currencies.listIterator();
        while (iterator.hasNext()) {
            if (!currencyCodes.contains(iterator.next().getCode().toUpperCase())) {
                iterator.remove();
            }
        }

        // Then moves the RUB entry to index 2, so [USD, EUR, GBP, RUB] becomes [USD, EUR, RUB,
        // GBP].
        int foundIndex = -1;

        for (int i = 0; i < currencies.size(); i++) {
            if (currencies.get(i).getCode().toUpperCase().equals("RUB")) {
                foundIndex = i;
                break;
            }
        }

        CurrencyEntry found = currencies.get(foundIndex);
        currencies.remove(foundIndex);
        currencies.add(2, found);

        picker.setCurrencies(currencies);
        picker.setListener(new CurrencyPickListener() {
            @Override
            public void onSelectCurrency(String name, String code, String symbol, int flagDrawableResID) {
                // Treats the position in currencyCodes as the spinner position, matching how
                // fetchHistoricPrice reads the selected spinner item as the currency code.
                for (int i = 0; i < currencyCodes.size(); i++) {
                    if (currencyCodes.get(i).equals(code.toUpperCase())) {
                        currencySpinner.setSelection(i);
                        break;
                    }
                }
                currencyRate = SharedPrefs.getRateToUsd(code.toUpperCase());

                // Near the present the cached price still applies, so only the fiat side is
                // recomputed; otherwise a historic price is fetched in the new currency.
                long timeDiffInMinutes = Math.abs(new Date().getTime() - selectedDate.getTime()) / 1000 / 60;
                if (timeDiffInMinutes < 15) {
                    convertCryptoToFiat();
                    fiatAmountEt.clearFocus();
                    cryptoAmountEt.clearFocus();
                } else {
                    fetchHistoricPrice();
                }
                picker.dismiss();
            }
        });

        picker.show(getFragmentManager(), "CURRENCY_PICKER");
    }

    /**
     * Helper function that refreshes the usd rate the cryptocurrency against the fiat.
     */
    private void refreshUsdRate() {
        String selectedStr = coinSpinner.getSelectedItem().toString();
        String sym = selectedStr.substring(
                selectedStr.lastIndexOf("(") + 1,
                selectedStr.length() - 1);

        // Reads the current USD price of the selected coin from its Realm CoinQuote, replacing any
        // historic rate PriceFetchTask stored.
        CoinQuote cq = RealmManager.getInstance().getRealm().where(CoinQuote.class)
                .equalTo("symbol", sym).findFirst();

        usdRate = cq.getPrice("USD");
        // Makes FiatWatcher skip the fiat update written by the next call, so it is not converted
        // back into the crypto field; cleared after it, as the call writes nothing when the value
        // is unchanged.
        skipFiatUpdate = true;
        convertCryptoToFiat();
        skipFiatUpdate = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists are filled only while coinLabels is empty, so a fragment instance whose view
        // is rebuilt keeps the coin list it read first.
        if (coinLabels == null || coinLabels.size() == 0) {

            // The picker and onSelectCurrency compare these codes against upper-cased codes.
            currencyCodes = Arrays.asList(getResources().getStringArray(R.array.currency_array));

            for (CoinQuote cq : RealmManager.getInstance().getRealm().where(CoinQuote.class).findAll()) {
                coinLabels.add(cq.getName() + " (" + cq.getSymbol() + ")");
            }

            coinAdapter = new CoinSpinnerAdapter(getActivity(), R.layout.text_view_spinner_item, coinLabels);
        }

        // Lets the fragment receive onCreateOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu so that only the converter menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_converter_fragment, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_converter, container, false);
        unitLoader = (AVLoadingIndicatorView) rootView.findViewById(R.id.loading_unit_convert);

        priceLoader = (AVLoadingIndicatorView) rootView.findViewById(R.id.loading_price_convert);

        unitLabel = (TextView) rootView.findViewById(R.id.tvUnitChose);
        priceLabel = (TextView) rootView.findViewById(R.id.tvPriceConvert);

        coinSpinner = (SearchableSpinner) rootView.findViewById(R.id.spinner_cryptocurrency);
        currencySpinner = (SearchableSpinner) rootView.findViewById(R.id.spinner_currency);

        cryptoAmountEt = (AppCompatEditText) rootView.findViewById(R.id.editTextCrypto);
        fiatAmountEt = (EditText) rootView.findViewById(R.id.editTextFiat);
        datePicker = (SingleDateAndTimePicker) rootView.findViewById(R.id.datetimepicker);
        convertImageButton = (ImageButton) rootView.findViewById(R.id.btmImageConvert);
        loader = (AVLoadingIndicatorView) rootView.findViewById(R.id.loading);

        Button resetBtn = (Button) rootView.findViewById(R.id.reset_button);
        resetBtn.setOnClickListener(new ResetClickListener());

        // When the fragment is hosted in a BasicActivity, the background colour follows that
        // activity's theme mode.
        if (getActivity() instanceof BasicActivity) {
            BasicActivity basicActivity = (BasicActivity) getActivity();
            if (basicActivity.getThemeMode() == ThemeMode.DARK) {
                LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.ln_root);
                linearLayout.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.row_dark_mode));
            } else {
                LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.ln_root);
                linearLayout.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.white_smoke));
            }
        }

        skipFiatUpdate = false;

        // The default currency from SharedPrefs is applied only on this instance's first view
        // creation; later views keep the currencyRate from the last pick.
        if (firstRun) {
            String currencyCode = SharedPrefs.getCurrency();

            int index = currencyCodes.indexOf(currencyCode);
            // Position 0 is already the spinner's initial selection, and -1 means the code is
            // absent; the rate below is read either way.
            if (index > 0) {
                currencySpinner.setSelection(index);
            }

            currencyRate = SharedPrefs.getRateToUsd(currencyCode);
            firstRun = false;
        }

        // Each new view starts at the current time, so conversions begin at cached prices.
        selectedDate = new Date();
        datePicker.setMaxDate(selectedDate);
        datePicker.setStepMinutes(15);
        datePicker.setListener(new DateChangeListener());

        convertImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshUsdRate();
            }
        });

        coinSpinner.setAdapter(coinAdapter);
        coinSpinner.setOnItemSelectedListener(new CoinSelectedListener());

        currencySpinner.setOnTouchListener(new CurrencyTouchListener()); // open the currency picker

        cryptoAmountEt.addTextChangedListener(new CryptoWatcher()); // crypto box changed, update fiat box
        fiatAmountEt.addTextChangedListener(new FiatWatcher()); // fiat box changed, update crypto box

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Same steps as ResetClickListener: the date goes back to now, the cached price is used,
        // and both fields lose focus.
        if (id == R.id.action_reset) {
            Date now = new Date();

            Calendar selectedCal = new GregorianCalendar();
            selectedCal.setTime(now);
            datePicker.selectDate(selectedCal);
            selectedDate = now;

            refreshUsdRate();

            fiatAmountEt.clearFocus();
            cryptoAmountEt.clearFocus();
        }
        // Returns true for every item, consuming each menu selection here.
        return true;
    }

    /**
     * Resets the picked date to now and refreshes the usd rate.
     */
    class ResetClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Date now = new Date();

            Calendar selectedCal = new GregorianCalendar();
            selectedCal.setTime(now);
            datePicker.selectDate(selectedCal);
            selectedDate = now;

            // With the date at now, the cached price replaces any historic one and the fiat field
            // is recomputed.
            refreshUsdRate();

            // Clearing focus lets both watchers react to later changes made by code, since
            // CryptoWatcher converts only while the fiat field has no focus and FiatWatcher only
            // while the crypto field has none.
            fiatAmountEt.clearFocus();
            cryptoAmountEt.clearFocus();
        }
    }

    class DateChangeListener implements SingleDateAndTimePicker.Listener {
        @Override
        public void onDateChanged(String displayed, Date date) {
            Date now = new Date();
            // The upper limit moves forward to the current time on each change.
            datePicker.setMaxDate(now);

            long timeDiffInMinutes = Math.abs(now.getTime() - date.getTime()) / 1000 / 60;
            // Future dates, and dates less than 15 minutes from now, snap to now and use the
            // cached price; a date 10 minutes ago, for example, counts as now.
            if (date.after(now) || timeDiffInMinutes < 15) {
                selectedDate = now;
                refreshUsdRate();
            } else if (date.compareTo(selectedDate) != 0) {
                Calendar newDate = new GregorianCalendar();
                newDate.setTime(date);
                Calendar currentDate = new GregorianCalendar();
                currentDate.setTime(selectedDate);

                if (newDate.get(Calendar.YEAR) != currentDate.get(Calendar.YEAR)) {
                    // Shows the new year as a toast when the year changes.
                    Toast.makeText(getActivity(), String.valueOf(newDate.get(Calendar.YEAR)), Toast.LENGTH_SHORT).show();
                }
                selectedDate = date;
                fetchHistoricPrice();
            }
        }
    }

    /**
     * Fetches the coin's price in the chosen currency and in USD at a past time. The HTTP request
     * runs in doInBackground, and onPostExecute writes the fields on the main thread.
     */
    private class PriceFetchTask extends AsyncTask<String, Void, Double> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The flag makes FiatWatcher skip the clearing below, instead of converting the empty
            // field into a zero crypto amount.
            skipFiatUpdate = true;
            fiatAmountEt.setText("");

            fiatAmountEt.clearFocus();
            cryptoAmountEt.clearFocus();

            loader.setVisibility(View.VISIBLE);
            priceLoader.setVisibility(View.VISIBLE);
            priceLabel.setText("");
        }

        @Override
        protected Double doInBackground(String... params) {
            // fetch data from server
            String output = "";
            HttpURLConnection conn = null;

            try {
                // Asks for the target currency and USD in one request; the address passes through
                // ServiceFactory.apiUrl before the connection opens.
                URL url = new URL(ServiceFactory.apiUrl("https://min-api.cryptocompare.com/data/pricehistorical?fsym=" + params[0] + "&tsyms=" + params[1] + ",USD&ts=" + params[2]));
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json");

                int responseCode = conn.getResponseCode();
                // Any other status leaves output empty, which the parsing step below treats as a
                // failure.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    // Read the BufferedInputStream
                    if (in != null) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            output += line;
                        }
                    }
                    in.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Throwable t) {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // -1 marks failure, and onPostExecute checks for exactly this value.
            double newPrice = -1;

            try {
                Log.d("DEBUG", "Parsing json..");
                if (output.isEmpty()) {
                    Log.e("ERR", "Couldn't get json from server.");
                } else {
                    JSONObject json = new JSONObject(output);
                    // The body is read as {SYM: {CODE: price, USD: price}}; for example,
                    // {"BTC":{"EUR":40,"USD":50}} gives price 40 and usdRate 50.
                    double price = json.getJSONObject(params[0]).getDouble(params[1]);
                    // usdRate is written from this worker thread. Later conversions use this
                    // historic USD price with the current currencyRate until refreshUsdRate reads
                    // the cached one.
                    usdRate = json.getJSONObject(params[0]).getDouble("USD");
                    newPrice = price;
                }
            } catch (JSONException e) {
                Log.e("ERR", "Json parsing error: " + e.getMessage());
            }

            return newPrice;
        }

        @Override
        protected void onPostExecute(Double price) {
            super.onPostExecute(price);
            priceLoader.setVisibility(View.GONE);
            loader.setVisibility(View.GONE);

            // Set so that the fiat text written below is not converted back into the crypto field.
            skipFiatUpdate = true;
            if (price.equals(-1.0)) {
                Toast.makeText(getActivity(),
                        getActivity().getResources().getString(R.string.general_error),
                        Toast.LENGTH_LONG).show();
                // On failure the fiat field shows "0.00" and the amount is zeroed.
                fiatAmountEt.setText("0.00");
                fiatAmount = 0;
                priceLabel.setText("");
            } else {
                // For example, crypto "2" at price 40 gives fiat 80, shown as "80.000" in both the
                // field and priceLabel; here the label has no currency code.
                cryptoAmount = MainApplication.parseDoubleOrZero(cryptoAmountEt.getText().toString().replace(",", "."));
                fiatAmount = cryptoAmount * price;
                fiatAmountEt.setText(String.format("%.3f", fiatAmount));
                priceLabel.setText(String.format("%.3f", fiatAmount));
            }
        }
    }

    /**
     * Shows only the symbol in the spinner's own row, such as "BTC" for "Bitcoin (BTC)"; the
     * drop-down rows come from ArrayAdapter unchanged.
     */
    public class CoinSpinnerAdapter extends ArrayAdapter<String> {
        public CoinSpinnerAdapter(Context context, int textViewResourceId, List<String> values) {
            super(context, textViewResourceId, values);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);

            // A position beyond coinLabels, or a label without "(", is left as ArrayAdapter
            // rendered it.
            if (coinLabels.size() > position) {
                String text = coinLabels.get(position);
                if (text == null || !text.contains("(")) {
                    return row;
                }

                TextView tv = (TextView) row.findViewById(R.id.tv);
                tv.setText(text.substring(
                        text.lastIndexOf("(") + 1,
                        text.length() - 1));
            }

            return row;
        }
    }

    class FiatWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Converts only user typing. Fiat text set by code while skipFiatUpdate is set is skipped
            // once, and the flag is cleared.
            if (!cryptoAmountEt.isFocused() && !skipFiatUpdate) {
                convertFiatToCrypto();
            } else {
                skipFiatUpdate = false;
            }
        }
    }

    class CryptoWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Converts only while the fiat field has no focus, so crypto text written by
            // convertFiatToCrypto as the user types fiat is not converted back.
            if (!fiatAmountEt.isFocused()) {
                convertCryptoToFiat();
            }
        }
    }

    class CurrencyTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The picker opens when the finger lifts. Returning true consumes every touch, so the
            // spinner's own list never opens.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showCurrencyPicker();
            }
            return true;
        }
    }

    class CoinSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Spinners also report their initial selection, so this runs once when the view is first
         * laid out.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Same 15-minute rule as the date listener: near now the cached price is used;
            // otherwise a historic price is fetched for the new coin.
            long timeDiffInMinutes = Math.abs(new Date().getTime() - selectedDate.getTime()) / 1000 / 60;
            if (timeDiffInMinutes < 15) {
                final String coinLabel = coinLabels.get(pos);
                // The unit label gets the amount and the coin label on one line;
                // convertCryptoToFiat replaces it only when the fiat value changes.
                unitLabel.setText(cryptoAmountEt.getText().toString() + coinLabel);
                refreshUsdRate();
                fiatAmountEt.clearFocus();
                cryptoAmountEt.clearFocus();

            } else {
                fetchHistoricPrice();
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
