/*
 * Realm model of a coin's id, name and symbol that Gson can also fill. The SerializedName tags map
 * the JSON keys name and symbol onto coinName and coinSymbol, and Expose marks all three for a
 * Gson set to skip unexposed fields.
 */
package com.soldaro.virtualcointracking.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.CoinInfoRealmProxyInterface;

public class CoinInfo extends RealmObject implements CoinInfoRealmProxyInterface {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String coinName;
    @Expose
    @SerializedName("symbol")
    private String coinSymbol;

    /**
     * Goes through the setters so values pass the realm accessors.
     */
    public CoinInfo(String coinId, String coinName, String coinSymbol) {
        setCoinId(coinId);
        setCoinName(coinName);
        setCoinSymbol(coinSymbol);
    }

    /**
     * No-argument constructor for Realm and Gson; all fields stay null.
     */
    public CoinInfo() {
    }

    public String getCoinId() {
        return realmGet$id();
    }

    public void setCoinId(String coinId) {
        realmSet$id(coinId);
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    public void setCoinName(String coinName) {
        realmSet$coinName(coinName);
    }

    @Override
    public String realmGet$coinName() {
        return coinName;
    }

    public void setCoinSymbol(String coinSymbol) {
        realmSet$coinSymbol(coinSymbol);
    }

    @Override
    public String realmGet$coinSymbol() {
        return coinSymbol;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$coinName(String coinName) {
        this.coinName = coinName;
    }

    @Override
    public void realmSet$coinSymbol(String coinSymbol) {
        this.coinSymbol = coinSymbol;
    }
}
