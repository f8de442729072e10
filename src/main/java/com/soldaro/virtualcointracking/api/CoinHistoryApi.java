/*
 * Retrofit interface declaring three GET endpoints that return RxJava Observables, each filling a
 * date range into the path; coin history and total market cap both parse into MarketData, while
 * dominance parses into CoinPriceHistory.
 */
package com.soldaro.virtualcointracking.api;

import com.soldaro.virtualcointracking.network.model.response.CoinPriceHistory;
import com.soldaro.virtualcointracking.network.model.response.MarketData;

import retrofit2.http.GET;
import retrofit2.http.Path;

import io.reactivex.Observable;

public interface CoinHistoryApi {

    /**
     * The long fromDate and toDate values go into the relative path as decimal text, start first
     * and end second.
     */
    @GET("currencies/{coinId}/{fromDate}/{toDate}")
    Observable<MarketData> getCoinHistory(
            @Path("coinId") String coinId,
            @Path("fromDate") long fromDate,
            @Path("toDate") long toDate);

    @GET("global/dominance/{fromDate}/{toDate}")
    Observable<CoinPriceHistory> getGlobalDominance(
            @Path("fromDate") long fromDate,
            @Path("toDate") long toDate);

    @GET("global/marketcap-total/{fromDate}/{toDate}")
    Observable<MarketData> getMarketCapTotal(
            @Path("fromDate") long fromDate,
            @Path("toDate") long toDate);
}
