/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for CoinQuote:
 * exactly the accessors the model overrides.
 */
package io.realm;

public interface q {
    double r();
    void a(double volume24hBtc);
    double s();
    void b(double volume24hUsd);
    double t();
    void c(double availableSupply);
    String u();
    void d(String id);
    long v();
    void a(long lastUpdated);
    double w();
    void d(double marketCapBtc);
    double x();
    void e(double marketCapUsd);
    String y();
    void e(String name);
    float z();
    void a(float percentChange1h);
    float A();
    void b(float percentChange24h);
    float B();
    void c(float percentChange7d);
    double C();
    void f(double priceBtc);
    double D();
    void g(double priceUsd);
    int E();
    void a(int rank);
    String F();
    void f(String symbol);
    double G();
    void h(double totalSupply);
    double H();
    void i(double maxSupply);
}
