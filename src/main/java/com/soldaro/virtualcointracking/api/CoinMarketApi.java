/*
 * Retrofit interface with three endpoints returning Call objects: two ticker queries that yield
 * lists of CoinQuote, and a listings query that yields CoinListResponse.
 */
package com.soldaro.virtualcointracking.api;

import com.soldaro.virtualcointracking.network.model.response.CoinListResponse;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;

public interface CoinMarketApi {

    /**
     * A path starting with a slash resolves against the host root, dropping any path segment in
     * the base URL.
     */
    @GET("/v1/ticker/")
    Call<List<CoinQuote>> getTicker(
            @Query("convert") String convert,
            @Query("limit") int limit);

    /**
     * The single-coin ticker is declared to return a list too.
     */
    @GET("/v1/ticker/{coin}/")
    Call<List<CoinQuote>> getCoinTicker(
            @Path("coin") String coin,
            @Query("convert") String convert);

    @GET("/v2/listings/")
    Call<CoinListResponse> getListings();
}
