/*
 * Configures one home-screen widget: which coin it tracks, which fiat currency, and two display
 * options. The widget id comes from the launching intent, and the result defaults to cancelled
 * until a save succeeds. The coin list comes from the Realm cache as detached copies. If the cache
 * is empty it is fetched from the network, written back to Realm and stamped with a timestamp.
 * Either source ends in populateCoinSpinner, which fills the spinner and enables saving. The coins
 * field is shared by the fetch callback, the spinner filler and the save handler, and spinner
 * positions index straight into it. Touching the currency spinner opens a filtered currency picker
 * instead of the normal dropdown. Saving writes per-widget preferences and broadcasts an update to
 * every widget of MyWidgetProvider.
 */
package com.soldaro.virtualcointracking.activities;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.currency.picker.CurrencyEntry;
import com.currency.picker.CurrencyPickListener;
import com.currency.picker.CurrencyPickerDialog;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.superclasses.ThemedActivity;
import com.soldaro.virtualcointracking.app_widgets.MyWidgetProvider;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.remote.CoinDataLoader;
import com.soldaro.virtualcointracking.remote.NetworkMonitor;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public class WidgetConfigActivity extends ThemedActivity {
    SearchableSpinner cryptoSpinner;
    Spinner currencySpinner;
    CheckBox colorizeCheckBox;
    CheckBox transparentCheckBox;
    ImageButton actionOkButton;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Entries are kept in the same order as the coin spinner's items, so the selected position is
     * also the index of the chosen coin.
     */
    List<CoinQuote> coins = null;
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The night mode is set before super.onCreate so the saved theme mode is in place when the
        // activity's views are created.
        AppCompatDelegate.setDefaultNightMode(SharedPrefs.getInt("nightMode", AppCompatDelegate.MODE_NIGHT_NO));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_widget_config);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // This cancelled result stays in place unless SaveClickListener replaces it, so Back, the
        // back button, or a save with no coins all report cancellation for this widget id.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_CANCELED, resultValue);

        cryptoSpinner = findViewById(R.id.spinner_cryptocurrency);
        currencySpinner = findViewById(R.id.spinner_currency);
        colorizeCheckBox = findViewById(R.id.checkbox_colorize);
        transparentCheckBox = findViewById(R.id.checkbox_transparentbg);
        loadingIndicator = findViewById(R.id.loading);

        findViewById(R.id.action_back).setOnClickListener(new BackClickListener());

        actionOkButton = findViewById(R.id.action_ok);
        // Stays disabled until populateCoinSpinner runs, so saving is impossible before a coin
        // list exists.
        actionOkButton.setEnabled(false);

        coins = RealmManager.getInstance().getRealm().where(CoinQuote.class).findAll();
        // copyFromRealm returns unmanaged copies, so the list can be read outside a Realm
        // transaction and later replaced by the network result.
        coins = RealmManager.getInstance().getRealm().copyFromRealm(coins);
        cryptoSpinner.setEnabled(false);
        if (coins != null && coins.size() != 0) {
            //Populates from cached values.
            populateCoinSpinner();
        } else {
            fetchPrices();
        }

        List<String> currencyArray = Arrays.asList(getResources().getStringArray(R.array.currency_array));
        // indexOf gives -1 for an unknown saved currency. The check against 0 leaves the spinner
        // at its default first item for both -1 and 0.
        int currencyPosition = currencyArray.indexOf(SharedPrefs.getCurrency());
        if (currencyPosition > 0) {
            currencySpinner.setSelection(currencyPosition);
        }

        currencySpinner.setOnTouchListener(new CurrencyTouchListener());
        actionOkButton.setOnClickListener(new SaveClickListener());
    }

    private void fetchPrices() {
        if (NetworkMonitor.getInstance().isOnline()) {
            loadingIndicator.setVisibility(View.VISIBLE);
            // The fx-rate task is started alongside the ticker request. The ticker is asked for
            // "BTC" with the app-wide limit, and CoinsCallback handles its reply.
            CoinDataLoader.FxRatesTask fxRatesTask = new CoinDataLoader.FxRatesTask();
            fxRatesTask.execute();
            MainApplication.apiProvider.getMarketApi().getTicker("BTC", MainApplication.tickerLimit)
                    .enqueue(new CoinsCallback());
        } else {
            Toast.makeText(getApplication(),
                    getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
            // Offline, both the OK button and the coin spinner stay disabled, so the user can only
            // go back.
            findViewById(R.id.action_ok).setEnabled(false);
        }
    }

    class CoinsCallback implements Callback<List<CoinQuote>> {

        @Override
        public void onResponse(Call<List<CoinQuote>> call, Response<List<CoinQuote>> response) {
            // A null body becomes an empty list. populateCoinSpinner then shows no items, and the
            // save handler's size check stops it from writing anything.
            coins = response.body();
            if (coins == null) {
                coins = new ArrayList<>(0);
            }
            //store values into realm DB.
            final List<CoinQuote> coinList = coins;
            // copyToRealmOrUpdate inserts new coins and overwrites existing ones by primary key on
            // a background thread. This fills the cache that onCreate reads on the next visit.
            RealmManager.getInstance().getRealm().executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(coinList);
                }
            });
            // The time is stored as a string of epoch milliseconds.
            SharedPrefs.putString("lastGlobalUpdate", String.valueOf(System.currentTimeMillis()));
            //populate spinner
            populateCoinSpinner();

            loadingIndicator.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Call<List<CoinQuote>> call, Throwable t) {
            t.printStackTrace();
            Toast.makeText(getApplication(),
                    getResources().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            // After a failure nothing can be saved. Only Back remains useful.
            cryptoSpinner.setEnabled(false);
            findViewById(R.id.action_ok).setEnabled(false);
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    private void populateCoinSpinner() {
        List<String> coinsSymbols = new ArrayList<>();
        for (CoinQuote coinQuote : coins) {
            // Each label has the form "Name (SYMBOL)", for example "Bitcoin (BTC)", in the same
            // order as coins.
            coinsSymbols.add(coinQuote.getName() + " (" + coinQuote.getSymbol() + ")");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.text_view_spinner_item, coinsSymbols);

        cryptoSpinner.setAdapter(adapter);
        cryptoSpinner.setEnabled(true);
        // Saving is enabled even for an empty list, so the size check in the save handler is what
        // guards it.
        actionOkButton.setEnabled(true);
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    private void showCurrencyPicker() {
        final CurrencyPickerDialog picker = CurrencyPickerDialog.newInstance("");
        List<CurrencyEntry> currencies = new ArrayList<>(CurrencyEntry.getAll());
        final List<String> allowed = Arrays.asList(getResources().getStringArray(R.array.currency_array));
        // Only currencies whose upper-cased code appears in currency_array are kept. That way
        // every pick can be mapped back to a spinner position.
        for (ListIterator<CurrencyEntry> iterator = currencies.listIterator(); iterator.hasNext(); ) {
            CurrencyEntry currency = iterator.next();
            if (!allowed.contains(currency.getCode().toUpperCase())) {
                iterator.remove();
            }
        }
        // RUB is moved to the third place of the list
        int index = -1;
        for (int i = 0; i < currencies.size(); i++) {
            if (currencies.get(i).getCode().toUpperCase().equals("RUB")) {
                index = i;
                break;
            }
        }
        // Example: a filtered list [USD, EUR, GBP, RUB] with RUB at index 3 becomes [USD, EUR,
        // GBP] after the remove, then [USD, EUR, RUB, GBP] after inserting at 2.
        CurrencyEntry rub = currencies.get(index);
        currencies.remove(index);
        currencies.add(2, rub);
        picker.setCurrencies(currencies);

        picker.setListener(new CurrencyPickListener() {
            @Override
            public void onSelectCurrency(String name, String code, String symbol, int flagDrawableResID) {
                // The picked code is matched to its index in currency_array, and that index is
                // used as the spinner position. A code with no match leaves the selection
                // unchanged.
                for (int i = 0; i < allowed.size(); i ++) {
                    if (allowed.get(i).equals(code.toUpperCase())) {
                        currencySpinner.setSelection(i);
                        break;
                    }
                }
                picker.dismiss();
            }
        });
        picker.show(getSupportFragmentManager(), "CURRENCY_PICKER");
    }

    class CurrencyTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The picker opens once per tap, on release. Returning true consumes every touch
            // event, so the spinner's own dropdown never opens.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                showCurrencyPicker();
            }
            return true;
        }
    }

    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (coins != null && coins.size() > 0) {
                // Keys are built from the widget id. For id 42 they are "widget_42_id",
                // "widget_42_crypto", "widget_42_cur", "widget_42_colorize" and
                // "widget_42_transparent". Both booleans are stored as the strings "true" or
                // "false".
                SharedPrefs.putString("widget_" + widgetId + "_id",
                        coins.get(cryptoSpinner.getSelectedItemPosition()).getId());
                SharedPrefs.putString("widget_" + widgetId + "_crypto",
                        coins.get(cryptoSpinner.getSelectedItemPosition()).getSymbol());
                SharedPrefs.putString("widget_" + widgetId + "_cur",
                        currencySpinner.getSelectedItem().toString());
                SharedPrefs.putString("widget_" + widgetId + "_colorize",
                        String.valueOf(colorizeCheckBox.isChecked()));
                SharedPrefs.putString("widget_" + widgetId + "_transparent",
                        String.valueOf(transparentCheckBox.isChecked()));

                // The update is broadcast for every widget id of MyWidgetProvider, not just this
                // one, so every widget of the provider is refreshed.
                Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null,
                        getBaseContext(), MyWidgetProvider.class);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetConfigActivity.this);
                int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(
                        getApplication(), MyWidgetProvider.class));
                // notifyAppWidgetViewDataChanged is called on every id of the provider for the
                // root-layout view id before the broadcast.
                appWidgetManager.notifyAppWidgetViewDataChanged(
                        ids, R.id.virtual_tracing_coin_widget_rootLayout);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                sendBroadcast(updateIntent);

                // Make sure we pass back the original appWidgetId
                Intent resultValue = new Intent();
                // Returning the same id with RESULT_OK is what tells the host that configuration
                // finished and the widget should stay.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                setResult(RESULT_OK, resultValue);
            }

            // The activity finishes whether or not anything was saved. With no coins the cancelled
            // result set in onCreate is what the host receives.
            finish();
        }
    }
}
