package com.soldaro.virtualcointracking.remote;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.callbacks.Callback;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.model.CoinExtras;
import com.soldaro.virtualcointracking.model.Feed;
import com.soldaro.virtualcointracking.network.ServiceFactory;
import com.soldaro.virtualcointracking.network.model.response.CoinListEntry;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads what the screens need beside the coin quotes: coin extras (CMC id, website, whitepaper),
 * FX rates and the news feed of a coin.
 */
public class CoinDataLoader {
    private static final String FX_URL = "https://min-api.cryptocompare.com/data/price?fsym=USD&tsyms=";
    private static final String FEED_URL = "https://min-api.cryptocompare.com/data/feed/coin/";
    private static final OkHttpClient client = new OkHttpClient();
    private static CoinDataLoader instance;

    public static CoinDataLoader getInstance() {
        if (instance == null)
            instance = new CoinDataLoader();
        return instance;
    }

    /**
     * Remote loads are worth starting only with a connected network.
     */
    public boolean canLoad() {
        return NetworkMonitor.getInstance().isOnline();
    }

    private static String fetch(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(ServiceFactory.apiUrl(url)).build()).execute();
        if (!response.isSuccessful())
            throw new IOException("HTTP " + response.code() + " for " + url);
        return response.body().string();
    }

    /**
     * Joins the listings (symbol to CMC id) with the link document (symbol to website and
     * whitepaper), puts the result by symbol into MainApplication.coinExtras and stores it under
     * "coinextras". The callback, if any, gets null on success and the error text otherwise.
     */
    public static void refreshCoinExtras(Context context, final Callback callback) {
        new AsyncTask<Void, Void, HashMap<String, CoinExtras>>() {
            private String error;

            @Override
            protected HashMap<String, CoinExtras> doInBackground(Void... voids) {
                try {
                    List<CoinListEntry> listings = MainApplication.apiProvider.getMarketApi()
                            .getListings().execute().body().getData();
                    Map<String, Map<String, String>> links = MainApplication.apiProvider.getJasonbaseApi()
                            .getJsonMap().execute().body();
                    HashMap<String, CoinExtras> extras = new HashMap<>();
                    for (CoinListEntry entry : listings) {
                        CoinExtras coinExtras = new CoinExtras();
                        coinExtras.setCMCId(entry.coinId);
                        if (links.containsKey(entry.symbol)) {
                            coinExtras.setWebsiteUrl(links.get(entry.symbol).get("website"));
                            coinExtras.setWhitepaperUrl(links.get(entry.symbol).get("whitepaper"));
                        }
                        extras.put(entry.symbol, coinExtras);
                    }
                    return extras;
                } catch (Exception e) {
                    e.printStackTrace();
                    error = String.valueOf(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(HashMap<String, CoinExtras> extras) {
                if (extras != null) {
                    MainApplication.coinExtras.putAll(extras);
                    SharedPrefs.putString("coinextras", new Gson().toJson(MainApplication.coinExtras));
                }
                if (callback != null)
                    callback.onResult(error);
            }
        }.execute();
    }

    /**
     * Stores the rate of each code of currency_array as "fx_CODE" (units per 1 USD), which
     * SharedPrefs.getRateToUsd reads. Codes missing from the reply keep their stored value.
     */
    public static class FxRatesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String[] codes = MainApplication.getAppContext().getResources().getStringArray(R.array.currency_array);
                JsonObject rates = new JsonParser().parse(fetch(FX_URL + TextUtils.join(",", codes))).getAsJsonObject();
                for (String code : codes)
                    if (rates.has(code))
                        SharedPrefs.putString("fx_" + code, rates.get(code).getAsString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public interface FeedCallback {
        void onFeedLoaded(List<Feed> feeds);
    }

    /**
     * execute(coinSlug) delivers the coin's feed on the main thread, as a list the callback may
     * change; on any failure the list is empty.
     */
    public static class FeedFetchTask extends AsyncTask<String, Void, List<Feed>> {
        private final FeedCallback callback;

        public FeedFetchTask(FeedCallback callback) {
            this.callback = callback;
        }

        @Override
        protected List<Feed> doInBackground(String... coinSlugs) {
            try {
                return new Gson().fromJson(fetch(FEED_URL + coinSlugs[0]), Feed.FeedList.class);
            } catch (Exception e) {
                e.printStackTrace();
                return new Feed.FeedList();
            }
        }

        @Override
        protected void onPostExecute(List<Feed> feeds) {
            callback.onFeedLoaded(feeds);
        }
    }
}
