/*
 * Mutable Gson model for ticker figures: last, high and low prices as strings plus a nested
 * PriceChange. Fields are public and also have setters, so it can be filled from JSON or built by
 * hand; high and low have setters but no getters.
 */
package com.soldaro.virtualcointracking.ticker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TickerDetails {

    /**
     * Null when the JSON lacks a change object, so getChange can return null.
     */
    @Expose
    @SerializedName("change")
    public PriceChange change;

    @Expose
    @SerializedName("high")
    public String high;

    @Expose
    @SerializedName("last")
    public String last;

    @Expose
    @SerializedName("low")
    public String low;

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public void setChange(PriceChange change) {
        this.change = change;
    }

    public PriceChange getChange(){
        return change;
    }

    public void setHigh(String highPrice){
        this.high = highPrice;
    }

    public void setLow(String lowPrice){
        this.low = lowPrice;
    }
}
