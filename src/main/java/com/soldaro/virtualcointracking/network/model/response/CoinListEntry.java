/*
 * Gson target for one list entry, reading the JSON numeric id into coinId and the symbol string.
 */
package com.soldaro.virtualcointracking.network.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CoinListEntry {
    @SerializedName("id")
    @Expose
    public int coinId;
    @SerializedName("symbol")
    @Expose
    public String symbol;
}
