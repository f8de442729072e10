/*
 * Holds one coin's market quote: Gson fills the fields from the JSON keys named by SerializedName,
 * and the same class is a Realm model. Public getters read through the realmGet$ accessors, so a
 * Realm proxy subclass overriding them can supply stored values while a plain instance returns its
 * own fields. getPrice, getVolume24h and getMarketCap pick the USD or BTC figure by currency code
 * and convert every other code from USD with a rate kept in SharedPrefs.
 */
package com.soldaro.virtualcointracking.network.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldaro.virtualcointracking.data.SharedPrefs;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.CoinQuoteRealmProxyInterface;

import java.io.Serializable;

/**
 * A market quote parsed from JSON and also stored by Realm; the Realm accessor methods below back
 * every public getter.
 */
public class CoinQuote extends RealmObject implements Serializable, CoinQuoteRealmProxyInterface {
    /**
     * id is a String here, unlike the int coinId of CoinListEntry; NewsFragment2 matches it
     * against the id field of stored CoinInfo rows.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("symbol")
    @Expose
    private String symbol;
    @SerializedName("rank")
    @Expose
    private int rank;
    @SerializedName("price_usd")
    @Expose
    private double priceUsd;
    @SerializedName("price_btc")
    @Expose
    private double priceBtc;
    /**
     * Keys beginning with a digit can't be Java field names, so SerializedName maps them onto
     * these fields.
     */
    @SerializedName("24h_volume_usd")
    @Expose
    private double volume24hUsd;
    @SerializedName("24h_volume_btc")
    @Expose
    private double volume24hBtc;
    @SerializedName("market_cap_usd")
    @Expose
    private double marketCapUsd;
    @SerializedName("market_cap_btc")
    @Expose
    private double marketCapBtc;
    @SerializedName("available_supply")
    @Expose
    private double availableSupply;
    @SerializedName("total_supply")
    @Expose
    private double totalSupply;
    /**
     * For primitive fields such as this one Gson leaves the value at 0 when the JSON holds null.
     */
    @SerializedName("max_supply")
    @Expose
    private double maxSupply;
    /**
     * Percent changes are floats, narrower than the double prices and volumes, and are returned as
     * stored with no currency conversion.
     */
    @SerializedName("percent_change_1h")
    @Expose
    private float percentChange1h;
    @SerializedName("percent_change_24h")
    @Expose
    private float percentChange24h;
    @SerializedName("percent_change_7d")
    @Expose
    private float percentChange7d;
    /**
     * Treated as seconds: getLastUpdatedMillis multiplies it by 1000.
     */
    @SerializedName("last_updated")
    @Expose
    private long lastUpdated;

    public CoinQuote() {
        // lets a managed Realm proxy set up its object context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Thin getters; each returns its realmGet$ value unchanged, except getLastUpdatedMillis.
     */
    public double getMaxSupply() {return realmGet$maxSupply();}
    public double getVolume24hBtc() {return realmGet$volume24hBtc();}
    public double getVolume24hUsd() {return realmGet$volume24hUsd();}
    public double getAvailableSupply() {return realmGet$availableSupply();}
    public String getId() {return realmGet$id();}
    /**
     * The multiplication is done in long arithmetic, so it can't overflow int: a stored 60 yields
     * 60000.
     */
    public long getLastUpdatedMillis() {return realmGet$lastUpdated() * 1000;}
    public double getMarketCapBtc() {return realmGet$marketCapBtc();}
    public double getMarketCapUsd() {return realmGet$marketCapUsd();}
    public String getName() {return realmGet$name();}
    public float getPercentChange1h() {return realmGet$percentChange1h();}
    public float getPercentChange24h() {return realmGet$percentChange24h();}
    public float getPercentChange7d() {return realmGet$percentChange7d();}
    public double getPriceBtc() {return realmGet$priceBtc();}
    public double getPriceUsd() {return realmGet$priceUsd();}
    public int getRank() {return realmGet$rank();}
    public String getSymbol() {return realmGet$symbol();}
    public double getTotalSupply() {return realmGet$totalSupply();}

    /**
     * Currency codes are compared case-sensitively, so "usd" takes the conversion branch, and a
     * null currency throws NullPointerException. Example: priceUsd 2.5 with a stored rate of 0.9
     * for the code gives 2.25.
     */
    public double getPrice(String currency) {
        if (currency.equals("USD")) {
            return getPriceUsd();
        }
        else if (currency.equals("BTC")) {
            return getPriceBtc();
        }
        else {
            // The conversion always starts from the USD price, never the BTC price, and the result
            // is the USD figure times the stored rate.
            double rateToUsd = SharedPrefs.getRateToUsd(currency);
            return getPriceUsd() * rateToUsd;
        }
    }
    /**
     * Same branching as getPrice, applied to the 24-hour volume.
     */
    public double getVolume24h(String currency) {
        if (currency.equals("USD")) {
            return getVolume24hUsd();
        }
        else if (currency.equals("BTC")) {
            return getVolume24hBtc();
        }
        else {
            double rateToUsd = SharedPrefs.getRateToUsd(currency);
            return getVolume24hUsd() * rateToUsd;
        }
    }
    /**
     * Same branching as getPrice, applied to market cap: marketCapUsd 1000 with a rate of 0.8
     * gives 800.
     */
    public double getMarketCap(String currency) {
        if (currency.equals("USD")) {
            return getMarketCapUsd();
        }
        else if (currency.equals("BTC")) {
            return getMarketCapBtc();
        }
        else {
            double rateToUsd = SharedPrefs.getRateToUsd(currency);
            return getMarketCapUsd() * rateToUsd;
        }
    }

    /**
     * Each realmGet$/realmSet$ pair implements CoinQuoteRealmProxyInterface by reading or writing
     * the plain field directly; the public getters above go through these rather than touching the
     * fields.
     */
    @Override public double realmGet$volume24hBtc() {return volume24hBtc;}
    @Override public void realmSet$volume24hBtc(double volume24hBtc) {this.volume24hBtc = volume24hBtc;}
    @Override public double realmGet$volume24hUsd() {return volume24hUsd;}
    @Override public void realmSet$volume24hUsd(double volume24hUsd) {this.volume24hUsd = volume24hUsd;}
    @Override public double realmGet$availableSupply() {return availableSupply;}
    @Override public void realmSet$availableSupply(double availableSupply) {this.availableSupply = availableSupply;}
    @Override public String realmGet$id() {return id;}
    @Override public void realmSet$id(String id) {this.id = id;}
    @Override public long realmGet$lastUpdated() {return lastUpdated;}
    @Override public void realmSet$lastUpdated(long lastUpdated) {this.lastUpdated = lastUpdated;}
    @Override public double realmGet$marketCapBtc() {return marketCapBtc;}
    @Override public void realmSet$marketCapBtc(double marketCapBtc) {this.marketCapBtc = marketCapBtc;}
    @Override public double realmGet$marketCapUsd() {return marketCapUsd;}
    @Override public void realmSet$marketCapUsd(double marketCapUsd) {this.marketCapUsd = marketCapUsd;}
    @Override public String realmGet$name() {return name;}
    @Override public void realmSet$name(String name) {this.name = name;}
    @Override public float realmGet$percentChange1h() {return percentChange1h;}
    @Override public void realmSet$percentChange1h(float percentChange1h) {this.percentChange1h = percentChange1h;}
    @Override public float realmGet$percentChange24h() {return percentChange24h;}
    @Override public void realmSet$percentChange24h(float percentChange24h) {this.percentChange24h = percentChange24h;}
    @Override public float realmGet$percentChange7d() {return percentChange7d;}
    @Override public void realmSet$percentChange7d(float percentChange7d) {this.percentChange7d = percentChange7d;}
    @Override public double realmGet$priceBtc() {return priceBtc;}
    @Override public void realmSet$priceBtc(double priceBtc) {this.priceBtc = priceBtc;}
    @Override public double realmGet$priceUsd() {return priceUsd;}
    @Override public void realmSet$priceUsd(double priceUsd) {this.priceUsd = priceUsd;}
    @Override public int realmGet$rank() {return rank;}
    @Override public void realmSet$rank(int rank) {this.rank = rank;}
    @Override public String realmGet$symbol() {return symbol;}
    @Override public void realmSet$symbol(String symbol) {this.symbol = symbol;}
    @Override public double realmGet$totalSupply() {return totalSupply;}
    @Override public void realmSet$totalSupply(double totalSupply) {this.totalSupply = totalSupply;}
    @Override public double realmGet$maxSupply() {return maxSupply;}
    @Override public void realmSet$maxSupply(double maxSupply) {this.maxSupply = maxSupply;}
}
