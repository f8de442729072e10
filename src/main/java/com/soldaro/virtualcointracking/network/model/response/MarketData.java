/*
 * Gson target for four time series: market cap, BTC price, USD price and USD volume. Each is a
 * list of string rows read from the JSON key named by its SerializedName, and each field starts
 * null and stays null when its key is absent.
 */
package com.soldaro.virtualcointracking.network.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MarketData {

    public List<List<String>> getMarketCapByAvailableSupply() {
        return marketCapByAvailableSupply;
    }

    @SerializedName("market_cap_by_available_supply")
    @Expose
    private List<List<String>> marketCapByAvailableSupply = null;
    @SerializedName("price_btc")
    @Expose
    private List<List<String>> priceBtcHistory = null;
    @SerializedName("price_usd")
    @Expose
    private List<List<String>> priceUsdHistory = null;
    @SerializedName("volume_usd")
    @Expose
    private List<List<String>> volumeUsdHistory = null;

    public List<List<String>> getPriceBtcHistory() {
        return priceBtcHistory;
    }

    public List<List<String>> getPriceUsdHistory() {
        return priceUsdHistory;
    }

    public List<List<String>> getVolumeUsdHistory() {
        return volumeUsdHistory;
    }
}
