// Stand-in for the currency picker library's CurrencyPickListener: called with the tapped currency.
package com.currency.picker;

public interface CurrencyPickListener {
    void onSelectCurrency(String name, String code, String symbol, int flagDrawableResID);
}
