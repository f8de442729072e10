/*
 * Holds one Retrofit service per remote API, each built through ServiceFactory at construction,
 * and hands them out through getters. Only the graph service can be replaced later, by rebuilding
 * it on a caller-supplied base URL.
 */
package com.soldaro.virtualcointracking.network;

import android.content.Context;

import com.soldaro.virtualcointracking.api.CoinHistoryApi;
import com.soldaro.virtualcointracking.api.CoinMarketApi;
import com.soldaro.virtualcointracking.api.JsonApi;
import com.soldaro.virtualcointracking.api.MarketSummaryApi;
import com.soldaro.virtualcointracking.api.SnapshotApi;

public class ApiProvider {

    private CoinMarketApi marketApi;
    private CoinHistoryApi graphApi;
    private SnapshotApi compareApi;
    private MarketSummaryApi cryptowatchApi;
    private JsonApi jasonbaseApi;


    public ApiProvider(Context context) {
        marketApi = ServiceFactory.createCoinMarketCapService(CoinMarketApi.class);
        graphApi = ServiceFactory.createGraphService(CoinHistoryApi.class);
        compareApi = ServiceFactory.createCompareService(SnapshotApi.class);
        cryptowatchApi = ServiceFactory.createCryptowatchService(MarketSummaryApi.class);
        jasonbaseApi = ServiceFactory.createJasonbaseService(JsonApi.class);
    }

    public CoinMarketApi getMarketApi() {
        return marketApi;
    }

    /**
     * Builds a fresh CoinHistoryApi on url; references obtained earlier from getGraphApi keep
     * using the old base URL. Retrofit rejects a url that isn't HTTP(S) or whose path doesn't end
     * in a slash.
     */
    public void setGraphApiUrl(String url) {
        graphApi = ServiceFactory.createService(CoinHistoryApi.class, url);
    }

    public CoinHistoryApi getGraphApi() {
        return graphApi;
    }

    public SnapshotApi getCompareApi() {
        return compareApi;
    }

    public MarketSummaryApi getCryptowatchApi() {
        return cryptowatchApi;
    }

    public JsonApi getJasonbaseApi() {
        return jasonbaseApi;
    }
}
