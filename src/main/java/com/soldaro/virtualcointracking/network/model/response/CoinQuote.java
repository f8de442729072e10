package com.soldaro.virtualcointracking.network.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldaro.virtualcointracking.data.SharedPrefs;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.q;

import java.io.Serializable;

/**
 * A market quote parsed from JSON and also stored by Realm; the q accessor methods below back
 * every public getter.
 */
public class CoinQuote extends RealmObject implements Serializable, q {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("symbol")
    @Expose
    private String symbol;
    /**
     * Numeric fields are primitives, so a key missing from the response leaves 0 rather than null.
     */
    @SerializedName("rank")
    @Expose
    private int rank;
    @SerializedName("price_usd")
    @Expose
    private double priceUsd;
    @SerializedName("price_btc")
    @Expose
    private double priceBtc;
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
    @SerializedName("max_supply")
    @Expose
    private double maxSupply;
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
     * Held in the unit that getLastUpdatedMillis scales by 1000.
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
     * Getters call the accessor methods, not the fields, so a subclass that overrides those
     * accessors, such as a Realm proxy, supplies the values.
     */
    public double getMaxSupply() {return H();}
    public double getVolume24hBtc() {return r();}
    public double getVolume24hUsd() {return s();}
    public double getAvailableSupply() {return t();}
    public String getId() {return u();}
    /**
     * Multiplied as a long, e.g. 1500000000 becomes 1500000000000.
     */
    public long getLastUpdatedMillis() {return v() * 1000;}
    public double getMarketCapBtc() {return w();}
    public double getMarketCapUsd() {return x();}
    public String getName() {return y();}
    public float getPercentChange1h() {return z();}
    public float getPercentChange24h() {return A();}
    public float getPercentChange7d() {return B();}
    public double getPriceBtc() {return C();}
    public double getPriceUsd() {return D();}
    public int getRank() {return E();}
    public String getSymbol() {return F();}
    public double getTotalSupply() {return G();}

    /**
     * USD and BTC come straight from the quote; any other code is priceUsd times its rate from
     * SharedPrefs, e.g. 200 at 0.85 gives 170. A null currency throws NullPointerException, and
     * codes match case-sensitively, so "usd" takes the rate path.
     */
    public double getPrice(String currency) {
        if (currency.equals("USD")) {
            return getPriceUsd();
        }
        else if (currency.equals("BTC")) {
            return getPriceBtc();
        }
        else {
            double rateToUsd = SharedPrefs.getRateToUsd(currency);
            return getPriceUsd() * rateToUsd;
        }
    }
    /**
     * Same currency rules as getPrice, applied to the 24h volume fields.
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
     * Same currency rules as getPrice, applied to the market cap fields.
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
     * The setters are overloads that differ only by parameter type, and that type picks the field:
     * a(double) sets volume24hBtc, a(long) sets lastUpdated, a(float) sets percentChange1h and
     * a(int) sets rank.
     */
    @Override public double r() {return volume24hBtc;}
    @Override public void a(double volume24hBtc) {this.volume24hBtc = volume24hBtc;}
    @Override public double s() {return volume24hUsd;}
    @Override public void b(double volume24hUsd) {this.volume24hUsd = volume24hUsd;}
    @Override public double t() {return availableSupply;}
    @Override public void c(double availableSupply) {this.availableSupply = availableSupply;}
    @Override public String u() {return id;}
    @Override public void d(String id) {this.id = id;}
    @Override public long v() {return lastUpdated;}
    @Override public void a(long lastUpdated) {this.lastUpdated = lastUpdated;}
    @Override public double w() {return marketCapBtc;}
    @Override public void d(double marketCapBtc) {this.marketCapBtc = marketCapBtc;}
    @Override public double x() {return marketCapUsd;}
    @Override public void e(double marketCapUsd) {this.marketCapUsd = marketCapUsd;}
    @Override public String y() {return name;}
    @Override public void e(String name) {this.name = name;}
    @Override public float z() {return percentChange1h;}
    @Override public void a(float percentChange1h) {this.percentChange1h = percentChange1h;}
    @Override public float A() {return percentChange24h;}
    @Override public void b(float percentChange24h) {this.percentChange24h = percentChange24h;}
    @Override public float B() {return percentChange7d;}
    @Override public void c(float percentChange7d) {this.percentChange7d = percentChange7d;}
    @Override public double C() {return priceBtc;}
    @Override public void f(double priceBtc) {this.priceBtc = priceBtc;}
    @Override public double D() {return priceUsd;}
    @Override public void g(double priceUsd) {this.priceUsd = priceUsd;}
    @Override public int E() {return rank;}
    @Override public void a(int rank) {this.rank = rank;}
    @Override public String F() {return symbol;}
    @Override public void f(String symbol) {this.symbol = symbol;}
    @Override public double G() {return totalSupply;}
    @Override public void h(double totalSupply) {this.totalSupply = totalSupply;}
    @Override public double H() {return maxSupply;}
    @Override public void i(double maxSupply) {this.maxSupply = maxSupply;}
}
