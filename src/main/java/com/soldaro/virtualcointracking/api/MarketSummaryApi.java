package com.soldaro.virtualcointracking.api;

import b.ad;

import retrofit2.http.GET;

import io.a.e_2;

public interface MarketSummaryApi {

    /**
     * An absolute URL overrides the Retrofit base URL, so this call ignores the client's host.
     */
    @GET("https://api.cryptowat.ch/markets/summaries")
    e_2<ad> getMarketSummaries();
}
