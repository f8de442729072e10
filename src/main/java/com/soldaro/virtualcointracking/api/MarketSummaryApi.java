/*
 * Retrofit interface whose one endpoint has an absolute URL, which overrides the base URL, and
 * returns the raw ResponseBody without parsing it.
 */
package com.soldaro.virtualcointracking.api;

import okhttp3.ResponseBody;

import retrofit2.http.GET;

import io.reactivex.Observable;

public interface MarketSummaryApi {

    @GET("https://api.cryptowat.ch/markets/summaries")
    Observable<ResponseBody> getMarketSummaries();
}
