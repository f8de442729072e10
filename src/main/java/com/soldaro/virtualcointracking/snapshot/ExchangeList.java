/*
 * Gson model for the inner data object of a snapshot response, holding the per-exchange entries
 * listed under "Exchanges".
 */
package com.soldaro.virtualcointracking.snapshot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExchangeList {

    /**
     * Left null if the JSON has no "Exchanges" key.
     */
    @Expose
    @SerializedName("Exchanges")
    private List<SnapshotEntry> exchanges;

    public List<SnapshotEntry> getExchanges() {
        return this.exchanges;
    }
}
