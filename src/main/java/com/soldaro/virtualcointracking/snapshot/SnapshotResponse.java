/*
 * Gson root of the snapshot response; only the "Data" key is mapped, and other top-level keys are
 * ignored.
 */
package com.soldaro.virtualcointracking.snapshot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SnapshotResponse {

    @Expose
    @SerializedName("Data")
    private ExchangeList data;

    public ExchangeList getData() {
        return this.data;
    }
}
