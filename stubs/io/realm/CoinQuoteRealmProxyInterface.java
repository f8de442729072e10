/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for CoinQuote:
 * exactly the accessors the model overrides.
 */
package io.realm;

public interface CoinQuoteRealmProxyInterface {
    double realmGet$volume24hBtc();
    void realmSet$volume24hBtc(double volume24hBtc);
    double realmGet$volume24hUsd();
    void realmSet$volume24hUsd(double volume24hUsd);
    double realmGet$availableSupply();
    void realmSet$availableSupply(double availableSupply);
    String realmGet$id();
    void realmSet$id(String id);
    long realmGet$lastUpdated();
    void realmSet$lastUpdated(long lastUpdated);
    double realmGet$marketCapBtc();
    void realmSet$marketCapBtc(double marketCapBtc);
    double realmGet$marketCapUsd();
    void realmSet$marketCapUsd(double marketCapUsd);
    String realmGet$name();
    void realmSet$name(String name);
    float realmGet$percentChange1h();
    void realmSet$percentChange1h(float percentChange1h);
    float realmGet$percentChange24h();
    void realmSet$percentChange24h(float percentChange24h);
    float realmGet$percentChange7d();
    void realmSet$percentChange7d(float percentChange7d);
    double realmGet$priceBtc();
    void realmSet$priceBtc(double priceBtc);
    double realmGet$priceUsd();
    void realmSet$priceUsd(double priceUsd);
    int realmGet$rank();
    void realmSet$rank(int rank);
    String realmGet$symbol();
    void realmSet$symbol(String symbol);
    double realmGet$totalSupply();
    void realmSet$totalSupply(double totalSupply);
    double realmGet$maxSupply();
    void realmSet$maxSupply(double maxSupply);
}
