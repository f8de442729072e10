// Stand-in for the currency picker library's CurrencyEntry: one currency, taken from java.util.Currency.
package com.currency.picker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;

public class CurrencyEntry {
    private final String name;
    private final String code;
    private final String symbol;

    CurrencyEntry(Currency currency) {
        this.name = currency.getDisplayName();
        this.code = currency.getCurrencyCode();
        this.symbol = currency.getSymbol();
    }

    public static List<CurrencyEntry> getAll() {
        List<CurrencyEntry> all = new ArrayList<>();
        for (Currency currency : Currency.getAvailableCurrencies())
            all.add(new CurrencyEntry(currency));
        Collections.sort(all, new Comparator<CurrencyEntry>() {
            @Override
            public int compare(CurrencyEntry a, CurrencyEntry b) {
                return a.code.compareTo(b.code);
            }
        });
        return all;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getSymbol() {
        return symbol;
    }
}
