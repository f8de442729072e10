package com.soldaro.virtualcointracking.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.bi;

public class CoinInfo extends RealmObject implements bi {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String coinName;
    @Expose
    @SerializedName("symbol")
    private String coinSymbol;

    public CoinInfo(String coinId, String coinName, String coinSymbol) {
        setCoinId(coinId);
        setCoinName(coinName);
        setCoinSymbol(coinSymbol);
    }

    public CoinInfo() {
    }

    public String getCoinId() {
        return b();
    }

    public void setCoinId(String coinId) {
        d(coinId);
    }

    @Override
    public String b() {
        return id;
    }

    public void setCoinName(String coinName) {
        e(coinName);
    }

    @Override
    public String c() {
        return coinName;
    }

    public void setCoinSymbol(String coinSymbol) {
        f(coinSymbol);
    }

    @Override
    public String d() {
        return coinSymbol;
    }

    /**
     * d(String) sets the id while d() returns the symbol, so the two overloads are not a
     * getter/setter pair.
     */
    @Override
    public void d(String coinId) {
        this.id = coinId;
    }

    @Override
    public void e(String coinName) {
        this.coinName = coinName;
    }

    @Override
    public void f(String coinSymbol) {
        this.coinSymbol = coinSymbol;
    }
}
