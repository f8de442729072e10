/*
 * Retrofit interface requesting a coin snapshot for a from and to symbol pair as query parameters,
 * parsed into SnapshotResponse and delivered through an Observable.
 */
package com.soldaro.virtualcointracking.api;

import com.soldaro.virtualcointracking.snapshot.SnapshotResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import io.reactivex.Observable;

public interface SnapshotApi {

    @GET("/api/data/coinsnapshot/")
    Observable<SnapshotResponse> getCoinSnapshot(
            @Query("fsym") String fromSymbol,
            @Query("tsym") String toSymbol
    );
}
