/*
 * Gson target for a JSON object whose data array holds CoinListEntry items; getData returns null
 * when data is absent.
 */
package com.soldaro.virtualcointracking.network.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoinListResponse {
    @SerializedName("data")
    @Expose
    private List<CoinListEntry> data;
    public List<CoinListEntry> getData() {
        return data;
    }
}
