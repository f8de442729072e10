/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for CoinInfo:
 * exactly the accessors the model overrides.
 */
package io.realm;

public interface CoinInfoRealmProxyInterface {
    String realmGet$id();
    String realmGet$coinName();
    String realmGet$coinSymbol();
    void realmSet$id(String id);
    void realmSet$coinName(String coinName);
    void realmSet$coinSymbol(String coinSymbol);
}
