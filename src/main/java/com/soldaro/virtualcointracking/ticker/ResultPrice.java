/*
 * Wraps the TickerDetails read from the "price" key of a ticker result.
 */
package com.soldaro.virtualcointracking.ticker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultPrice {

    @Expose
    @SerializedName("price")
    public TickerDetails price;

    /**
     * With no no-arg constructor, Gson builds instances without running this one and fills the
     * field by reflection.
     */
    public ResultPrice(TickerDetails price) {
        this.price = price;
    }

    public TickerDetails getPrice() {
        return price;
    }
}
