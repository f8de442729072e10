/*
 * Gson model for one exchange's snapshot row, mapping upper-case JSON keys to read-only string
 * fields; values stay as text, so callers must parse prices and volumes themselves.
 */
package com.soldaro.virtualcointracking.snapshot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SnapshotEntry {

    @Expose
    @SerializedName("HIGH24HOUR")
    private String high24Hour;

    @Expose
    @SerializedName("LOW24HOUR")
    private String low24Hour;

    @Expose
    @SerializedName("MARKET")
    private String market;

    @Expose
    @SerializedName("OPEN24HOUR")
    private String open24Hour;

    /**
     * Declared as a String, so a numeric JSON price arrives in its text form rather than as a
     * number.
     */
    @Expose
    @SerializedName("PRICE")
    private String price;

    @Expose
    @SerializedName("TOSYMBOL")
    private String toSymbol;

    @Expose
    @SerializedName("VOLUME24HOUR")
    private String volume24Hour;

    public String getHigh24Hour() {
        return this.high24Hour;
    }

    public String getLow24Hour() {
        return this.low24Hour;
    }

    public String getMarket() {
        return this.market;
    }

    public String getOpen24Hour() {
        return this.open24Hour;
    }

    public String getPrice() {
        return this.price;
    }

    public String getToSymbol() {
        return this.toSymbol;
    }

    public String getVolume24Hour() {
        return this.volume24Hour;
    }
}
