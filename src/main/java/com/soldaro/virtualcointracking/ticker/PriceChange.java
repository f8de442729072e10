/*
 * Gson model for a price change with absolute and percentage parts; percentage has a getter and
 * setter, absolute only a setter.
 */
package com.soldaro.virtualcointracking.ticker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PriceChange {

    /**
     * Primitive doubles stay 0.0 when the key is missing, so a missing value cannot be told apart
     * from zero.
     */
    @Expose
    @SerializedName("absolute")
    private double absolute;

    @Expose
    @SerializedName("percentage")
    private double percentage;

    public double getPercentage() {
        return this.percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public void setAbsolute(double absolute){
        this.absolute = absolute;
    }
}
