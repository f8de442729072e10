/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for CoinInfo:
 * exactly the accessors the model overrides.
 */
package io.realm;

public interface bi {
    String b();
    String c();
    String d();
    void d(String id);
    void e(String coinName);
    void f(String coinSymbol);
}
