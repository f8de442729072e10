/*
 * Shows a coin's trading markets as a list of rows, one per market. When the view is created,
 * loadMarkets asks for six snapshots of the coin, one per quote currency, and zips them into one
 * list sorted by 24h high in USD. It then adds a row per market with price, low, high, volume and
 * percent change in the display currency. If the zipped request fails, loadTicker fetches all
 * market summaries, keeps the coin's USD pair and shows those rows instead. The BTC and ETH USD
 * prices read in onCreate feed both conversion paths, and onDestroy disposes whichever observers
 * were created.
 */
package com.soldaro.virtualcointracking.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.api.SnapshotApi;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.snapshot.SnapshotEntry;
import com.soldaro.virtualcointracking.snapshot.SnapshotResponse;
import com.soldaro.virtualcointracking.ticker.PriceChange;
import com.soldaro.virtualcointracking.ticker.ResultPrice;
import com.soldaro.virtualcointracking.ticker.TickerDetails;
import com.soldaro.virtualcointracking.ticker.TickerResponse;
import com.soldaro.virtualcointracking.remote.CoinDataLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ExchangesFragment extends Fragment {
    private String coinSymbol;
    /**
     * Kept in fields so that onDestroy can dispose them and stop delivery to a destroyed fragment.
     */
    private DisposableObserver<List<SnapshotEntry>> marketsObserver;
    private DisposableObserver<List<TickerResponse>> changesObserver;

    private LinearLayout container;
    private RelativeLayout progressView;
    /**
     * loaded becomes true when either load completes, and loading is reset to false whenever a
     * load ends.
     */
    private boolean loaded;
    private boolean loading;

    // Factors from the quote currency to USD
    private double btcRate = 1;
    private double ethRate = 1;

    /**
     * The symbol travels in the arguments bundle, which Android restores when it recreates the
     * fragment.
     */
    public static ExchangesFragment newInstance(String coinSym) {
        ExchangesFragment fragmentFirst = new ExchangesFragment();
        Bundle args = new Bundle();
        args.putString("coinSym", coinSym);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default factor of 1 with bitcoin's stored USD price; ethRate below does the
        // same for ethereum, and both are read before any request is made.
        btcRate = RealmManager.getInstance().getRealm().where(CoinQuote.class).equalTo("id", "bitcoin").findFirst().getPrice("USD");
        ethRate = RealmManager.getInstance().getRealm().where(CoinQuote.class).equalTo("id", "ethereum").findFirst().getPrice("USD");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read here, before onViewCreated starts loadMarkets, which needs it.
        coinSymbol = getArguments().getString("coinSym");
        return inflater.inflate(R.layout.detail_tab_exchanges_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        if (marketsObserver != null) marketsObserver.dispose();
        if (changesObserver != null) changesObserver.dispose();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    /**
     * Runs each time the view is created: it resets the flags, looks up the views and starts a
     * fresh load.
     */
    private void initViews() {
        loaded = false;
        loading = false;
        container = getView().findViewById(R.id.content_container);
        progressView = getView().findViewById(R.id.progress_markets);
        loadMarkets();
    }
 private void loadMarkets() {
        // When the loader refuses, nothing is requested and the progress view keeps its layout
        // visibility.
        if (CoinDataLoader.getInstance().canLoad()) {
            progressView.setVisibility(View.VISIBLE);
            String symbol = coinSymbol;

            List<Observable<SnapshotResponse>> calls = new ArrayList<>();
            SnapshotApi api = MainApplication.apiProvider.getCompareApi();
            // MIOTA is requested under the symbol IOT, and every other symbol is passed unchanged;
            // the five calls below follow the same rule.
            calls.add(api.getCoinSnapshot(symbol.equals("MIOTA") ? "IOT" : symbol, "BTC"));
            calls.add(api.getCoinSnapshot(symbol.equals("MIOTA") ? "IOT" : symbol, "USD"));
            calls.add(api.getCoinSnapshot(symbol.equals("MIOTA") ? "IOT" : symbol, "ETH"));
            calls.add(api.getCoinSnapshot(symbol.equals("MIOTA") ? "IOT" : symbol, "USDT"));
            calls.add(api.getCoinSnapshot(symbol.equals("MIOTA") ? "IOT" : symbol, "KRW"));
            calls.add(api.getCoinSnapshot(symbol.equals("MIOTA") ? "IOT" : symbol, "JPY"));

            // Merges the snapshots of all quote currencies, highest 24h high first
            Observable<List<SnapshotEntry>> snapshotCall = Observable.zip(calls, new Function<Object[], List<SnapshotEntry>>() {

                        @Override
                        public List<SnapshotEntry> apply(Object[] objects) {
                            List<SnapshotEntry> snapshots = new ArrayList<>();
                            // Results arrive in the order of the calls: BTC, USD, ETH, USDT, KRW,
                            // JPY. zip emits only once every call has emitted, and an error from
                            // any call ends the whole stream.
                            for (Object o : objects) {
                                if (o instanceof SnapshotResponse) {
                                    SnapshotResponse response = (SnapshotResponse) o;
                                    if (response != null && response.getData() != null && response.getData().getExchanges() != null) {
                                        snapshots.addAll(response.getData().getExchanges());
                                    }
                                }
                            }

                            // A list of zero or one entries is already in order.
                            if (snapshots.size() > 1) {
                                Collections.sort(snapshots, new Comparator<SnapshotEntry>() {
                                    @Override
                                    public int compare(SnapshotEntry o1, SnapshotEntry o2) {
                                        // Putting o2 before o1 gives descending order of the highs
                                        // in USD. This order decides which quote currency wins for
                                        // a market that appears more than once.
                                        return Double.compare(highUsd(o2), highUsd(o1));
                                    }
                                });
                            }

                            return snapshots;
                        }
                    }
            );
            // The requests run on the io scheduler and results are delivered on the main thread,
            // where the views can be touched.
            snapshotCall = snapshotCall.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());

            marketsObserver = new DisposableObserver<List<SnapshotEntry>>() {

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // Any failure of the six snapshot calls switches to the ticker fallback, with
                    // the symbol in lower case. The progress view stays visible until that load
                    // ends.
                    loadTicker(symbol.toLowerCase());
                }

                @Override
                public void onNext(List<SnapshotEntry> entries) {
                    showSnapshots(entries);
                }

                @Override
                public void onComplete() {
                    // Also runs when showSnapshots returned early, so the spinner is still hidden.
                    progressView.setVisibility(View.GONE);
                    loaded = true;
                    loading = false;
                }

                private void showSnapshots(List<SnapshotEntry> entries) {
                    // Draws nothing if the fragment has left its activity or is hidden.
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }

                    if (!entries.isEmpty()) {
                        progressView.setVisibility(View.GONE);

                        // rate turns a USD amount into the display currency. For BTC it is 1 /
                        // btcRate, so with btcRate 50000 it is 0.00002. For USD it stays 1. Any
                        // other currency uses getRateToUsd, which is treated here as units of that
                        // currency per USD.
                        float rate = 1;
                        String curr = SharedPrefs.getCurrency().toUpperCase();
                        if (curr.equals("BTC")) {
                            rate = (float) (1 / btcRate);
                        } else if (!curr.equals("USD")) {
                            rate = SharedPrefs.getRateToUsd(curr);
                        }

                        // Markets already shown
                        Map<String, Boolean> shownMarkets = new HashMap<>();

                        // A 1-based position shown on each row, counting only rows that are added.
                        int index = 0;
                        for (SnapshotEntry entry : entries) {
                            // Entries whose price string is exactly "0", or whose volume parses to
                            // zero or less, get no row.
                            if(!"0".equals(entry.getPrice()))
                                if (!(MainApplication.parseDoubleOrZero(entry.getVolume24Hour()) <= 0)) {
                                    // Because the list is sorted by USD high in descending order,
                                    // the first entry for a market wins and later quotes for it
                                    // are dropped. Example: market X with a BTC quote whose high
                                    // is worth 101 USD and a USD quote with a high of 100 keeps
                                    // the BTC row.
                                    if (!shownMarkets.containsKey(entry.getMarket())) {
                                        index++;
                                        shownMarkets.put(entry.getMarket(), true);
                                        View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_detail_markets, container, false);
                                        ((TextView) item.findViewById(R.id.name)).setText(entry.getMarket());
                                        TextView value = item.findViewById(R.id.value);
                                        TextView valueLow24h = item.findViewById(R.id.valueLow24h);
                                        TextView valueHigh24h = item.findViewById(R.id.valueHigh24);
                                        TextView valueVolume24h = item.findViewById(R.id.valueVolume24h);
                                        double low24hvalue = MainApplication.parseDoubleOrZero(entry.getLow24Hour());
                                        double high24hvalue = MainApplication.parseDoubleOrZero(entry.getHigh24Hour());
                                        double volume24hvalue = MainApplication.parseDoubleOrZero(entry.getVolume24Hour());
                                        String toSymbol = entry.getToSymbol();
                                        // mode stays -1 for USD, USDT and any other quote, which
                                        // leaves the factor at 1. BTC gives -2, ETH 1, JPY 2 and
                                        // KRW 3.
                                        int mode = -1;
                                        TextView exchangeOrder = item.findViewById(R.id.exchange_order);
                                        exchangeOrder.setText(String.valueOf(index));
                                        if (TextUtils.equals(toSymbol, "BTC")) {
                                            mode = -2;
                                        } else if (TextUtils.equals(toSymbol, "ETH")) {
                                            mode = 1;
                                        } else if (TextUtils.equals(toSymbol, "JPY")) {
                                            mode = 2;
                                        } else if (TextUtils.equals(toSymbol, "KRW")) {
                                            mode = 3;
                                        }
                                        double cost = MainApplication.parseDoubleOrZero(entry.getPrice());
                                        double open = MainApplication.parseDoubleOrZero(entry.getOpen24Hour());
                                        // The percent change is taken against the open in the
                                        // quote currency: an open of 80 and a price of 100 give
                                        // 10000 / 80 - 100 = 25.
                                        double gain = cost * 100f / open - 100;


                                        // Factor from the quote currency to USD
                                        double quoteRate = 1;
                                        // JPY and KRW use the inverse of their rate per USD. With
                                        // 110 JPY per USD the factor is 1/110, so a price of 11000
                                        // JPY becomes 100 USD.
                                        if (mode == -2) {
                                            quoteRate = btcRate;
                                        } else if (mode != -1) {
                                            if (mode == 1) {
                                                quoteRate = ethRate;
                                            } else if (mode == 2) {
                                                quoteRate = 1 / SharedPrefs.getRateToUsd(entry.getToSymbol());
                                            } else if (mode == 3) {
                                                quoteRate = 1 / SharedPrefs.getRateToUsd(entry.getToSymbol());
                                            }
                                        }

                                        // After the quote-currency step, price, low and high are
                                        // in USD and rate moves them to the display currency.
                                        // Volume counts coins, so the price turns it into that
                                        // currency.
                                        cost *= quoteRate * rate;
                                        low24hvalue = low24hvalue * quoteRate * rate;
                                        high24hvalue = high24hvalue * quoteRate * rate;
                                        // Uses cost after it has been converted: 500 coins at 2.0
                                        // gives 1000 in the display currency.
                                        volume24hvalue = volume24hvalue * cost;
                                        value.setText(MainApplication.formatAmount(cost, curr, false));
                                        valueLow24h.setText(MainApplication.formatAmount(low24hvalue, curr, false));
                                        valueHigh24h.setText(MainApplication.formatAmount(high24hvalue, curr, false));
                                        valueVolume24h.setText(MainApplication.formatAmount(volume24hvalue, curr, false));
                                        // Any positive gain is green and any negative gain is red.
                                        // Only an exact zero is grey, whereas the ticker path
                                        // greys a small band around zero.
                                        if (gain > 0) {
                                            ((TextView) item.findViewById(R.id.percentage)).setText(String.format(Locale.getDefault(), "+%.2f%%", gain));
                                            ((TextView) item.findViewById(R.id.percentage)).setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                                        } else if (gain < 0) {
                                            ((TextView) item.findViewById(R.id.percentage)).setText(String.format(Locale.getDefault(), "%.2f%%", gain));
                                            ((TextView) item.findViewById(R.id.percentage)).setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                                        } else {
                                            ((TextView) item.findViewById(R.id.percentage)).setText(String.format(Locale.getDefault(), "%.2f%%", gain));
                                            ((TextView) item.findViewById(R.id.percentage)).setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_400));
                                        }

                                        container.addView(item);
                                    }
                                }
                        }
                    }
                }
            };

            // Subscribing starts the six requests.
            snapshotCall.subscribe(marketsObserver);
        }
    }
    // An entry's 24h high in USD, with the quote factors that showSnapshots uses
    private double highUsd(SnapshotEntry entry) {
        String quote = entry.getToSymbol();
        // USD, USDT and every other quote use a factor of 1. The display-currency rate is left out
        // because it is the same for every entry, so the order does not depend on it.
        double quoteRate = "BTC".equals(quote) ? btcRate : "ETH".equals(quote) ? ethRate
                : "JPY".equals(quote) || "KRW".equals(quote) ? 1 / SharedPrefs.getRateToUsd(quote) : 1;
        return MainApplication.parseDoubleOrZero(entry.getHigh24Hour()) * quoteRate;
    }

    // Fallback when the snapshots fail: USD tickers of all exchanges
    private void loadTicker(final String symbol) {
       // Example: "eth" gives the pair "ethusd", and "miota" gives "iotusd".
       String coinSymbol = symbol.equals("miota")?"iot":symbol;
        final String pair = coinSymbol +"usd";
        // One request returns the summaries of every exchange and pair, and the coin's pair is
        // picked out on the client.
        Observable<List<TickerResponse>> tickerCall = MainApplication.apiProvider.getCryptowatchApi()
                .getMarketSummaries()
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<ResponseBody, ObservableSource<List<TickerResponse>>>() {
                    @Override
                    public ObservableSource<List<TickerResponse>> apply(ResponseBody responseBody) throws Exception {
                        List<TickerResponse> tickers = new ArrayList<>();
                        // A body that is not valid JSON throws here, and the error reaches
                        // changesObserver.onError.
                        JSONObject json = new JSONObject(responseBody.string());
                        JSONObject result = json.optJSONObject("result");
                        if (result != null) {
                            Iterator<String> keys = result.keys();
                            while (keys.hasNext()) {
                                // Keys have the form exchange:pair
                                String key = keys.next();
                                // Example: the key "kraken:btcusd" gives the exchange "kraken" and
                                // the pair "btcusd".
                                String currentExchange = key.substring(0, key.indexOf(":")).trim();
                                String currentPair = key.substring(key.indexOf(":") + 1).trim();
                                // The match is exact, so "btcusdt" is not taken for "btcusd".
                                if (currentPair.equals(pair)) {
                                    JSONObject currencyEntry = result.optJSONObject(key);
                                    if (currencyEntry != null) {
                                        JSONObject priceEntry = currencyEntry.optJSONObject("price");
                                        if (priceEntry != null) {
                                            TickerDetails details = new TickerDetails();
                                            details.setLast(priceEntry.optString("last"));
                                            details.setHigh(priceEntry.optString("high"));
                                            details.setLow(priceEntry.optString("low"));

                                            JSONObject changeEntry = priceEntry.optJSONObject("change");
                                            if (changeEntry != null) {
                                                PriceChange change = new PriceChange();
                                                // optDouble yields NaN for a missing field. A NaN
                                                // percentage fails both band tests in showTickers
                                                // and is shown as a grey 0.00%.
                                                change.setAbsolute(changeEntry.optDouble("absolute"));
                                                change.setPercentage(changeEntry.optDouble("percentage"));
                                                details.setChange(change);
                                            }

                                            TickerResponse ticker = new TickerResponse();
                                            ticker.setResult(new ResultPrice(details));
                                            // The TickerResponse fields carry other data here:
                                            // message holds the exchange name used as the row
                                            // title, time holds the requested symbol and error
                                            // holds the quote currency.
                                            ticker.setMessage(currentExchange);
                                            ticker.setTime(symbol);
                                            ticker.setError("usd");

                                            tickers.add(ticker);
                                        }
                                    }
                                }
                            }
                        }

                        // Emits a single list, which may be empty, and then completes.
                        return Observable.just(tickers);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());

        changesObserver = new DisposableObserver<List<TickerResponse>>() {

            @Override
            public void onError(Throwable e) {
                // On failure the spinner is hidden, no rows are added and loaded stays false.
                e.printStackTrace();
                progressView.setVisibility(View.GONE);
                loading = false;
            }

            @Override
            public void onNext(List<TickerResponse> tickers) {
                showTickers(tickers);
            }

            @Override
            public void onComplete() {
                progressView.setVisibility(View.GONE);
                loaded = true;

                loading = false;
            }

            private void showTickers(List<TickerResponse> tickers) {
                if (getActivity() == null || !isVisible()) {
                    return;
                }

                if (!tickers.isEmpty()) {
                    // Ticker prices are already in USD, so only the display-currency rate applies.
                    float rate = 1;
                    String curr = SharedPrefs.getCurrency().toUpperCase();
                    if (curr.equals("BTC")) {
                        rate = (float) (1 / btcRate);
                    } else if (!curr.equals("USD")) {
                        rate = SharedPrefs.getRateToUsd(curr);
                    }

                    for (TickerResponse entry : tickers) {
                        // A last price that is exactly the string "0" gets no row.
                        if(!"0".equals(entry.getResult().getPrice().getLast())) {

                            // The row title is the exchange name with its first letter
                            // upper-cased.
                            View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_detail_markets, container, false);
                            ((TextView) item.findViewById(R.id.name)).setText(entry.getMessage().substring(0, 1).toUpperCase() + entry.getMessage().substring(1));
                            ((TextView) item.findViewById(R.id.value)).setText(MainApplication.formatAmount(MainApplication.parseDoubleOrZero(entry.getResult().getPrice().getLast()) * rate, SharedPrefs.getCurrency(), false));
                            // The percentage is shown as the source gives it, with no
                            // recalculation from prices.
                            double gain = entry.getResult().getPrice().getChange().getPercentage();
                            // Values within 0.009 of zero would round to 0.00 and are shown as a
                            // grey 0.00%. For example, 0.005 shows grey, while 0.01 shows green as
                            // +0.01%.
                            if (gain > 0.009) {
                                ((TextView) item.findViewById(R.id.percentage)).setText(String.format(Locale.getDefault(), "+%.2f%%", gain));
                                ((TextView) item.findViewById(R.id.percentage)).setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                            } else if (gain < -0.009) {
                                ((TextView) item.findViewById(R.id.percentage)).setText(String.format(Locale.getDefault(), "%.2f%%", gain));
                                ((TextView) item.findViewById(R.id.percentage)).setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                            } else {
                                ((TextView) item.findViewById(R.id.percentage)).setText(String.format(Locale.getDefault(), "%.2f%%", 0.00f));
                                ((TextView) item.findViewById(R.id.percentage)).setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_400));
                            }

                            container.addView(item);
                        }
                    }
                }
            }
        };

        // Subscribing sends the summaries request.
        tickerCall.subscribe(changesObserver);
    }
}
