/*
 * Retrofit interface fetching one fixed JSON file as a map of string-keyed string maps.
 */
package com.soldaro.virtualcointracking.api;

import retrofit2.Call;
import retrofit2.http.GET;

import java.util.Map;

public interface JsonApi {

    @GET("/things/Jk15.json")
    Call<Map<String, Map<String, String>>> getJsonMap();
}
