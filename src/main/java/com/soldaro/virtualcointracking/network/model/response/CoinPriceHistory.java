/*
 * Gson target for a JSON object keyed by coin name, where each key holds a list of rows and each
 * row is a list of strings. Keys such as bitcoin-cash need SerializedName because a hyphen can't
 * appear in a Java field name. Keys not declared here are ignored, and a declared key missing from
 * the JSON leaves its getter returning null.
 */
package com.soldaro.virtualcointracking.network.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoinPriceHistory {

    @SerializedName("bitcoin")
    @Expose
    private List<List<String>> bitcoin;
    @SerializedName("bitcoin-cash")
    @Expose
    private List<List<String>> bitcoinCash;
    @SerializedName("dash")
    @Expose
    private List<List<String>> dash;
    @SerializedName("ethereum")
    @Expose
    private List<List<String>> ethereum;
    @SerializedName("iota")
    @Expose
    private List<List<String>> iota;
    @SerializedName("litecoin")
    @Expose
    private List<List<String>> litecoin;
    @SerializedName("monero")
    @Expose
    private List<List<String>> monero;
    @SerializedName("nem")
    @Expose
    private List<List<String>> nem;
    @SerializedName("neo")
    @Expose
    private List<List<String>> neo;
    @SerializedName("ripple")
    @Expose
    private List<List<String>> ripple;
    @SerializedName("others")
    @Expose
    private List<List<String>> others;

    /**
     * Getters return the parsed lists themselves, so callers share them and any change a caller
     * makes is seen by every other holder.
     */
    public List<List<String>> getBitcoin() {
        return bitcoin;
    }

    public List<List<String>> getBitcoinCash() {
        return bitcoinCash;
    }

    public List<List<String>> getDash() {
        return dash;
    }

    public List<List<String>> getEthereum() {
        return ethereum;
    }

    public List<List<String>> getIota() {
        return iota;
    }

    public List<List<String>> getLitecoin() {
        return litecoin;
    }

    public List<List<String>> getMonero() {
        return monero;
    }

    public List<List<String>> getNem() {
        return nem;
    }

    public List<List<String>> getNeo() {
        return neo;
    }

    public List<List<String>> getRipple() {
        return ripple;
    }

    public List<List<String>> getOthers() {
        return others;
    }
}
