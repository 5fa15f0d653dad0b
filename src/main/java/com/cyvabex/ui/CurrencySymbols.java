/*
 * Maps each currency used by an available locale to one such locale, ordered by currency code and
 * built once at class load. getCurrencySymbol gives a code's symbol as written in the US locale.
 */
package com.cyvabex.ui;

import java.util.Comparator;
import java.util.Currency;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

public final class CurrencySymbols {
    public static SortedMap<Currency, Locale> currencyLocales =
            new TreeMap<Currency, Locale>(new Comparator<Currency>() {
                @Override
                public final int compare(Currency c1, Currency c2) {
                    return c1.getCurrencyCode().compareTo(c2.getCurrencyCode());
                }
            });

    static {
        // Locales that have no currency are printed and skipped. Locales sharing a currency form
        // one key, and the last one put wins.
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                Currency currency = Currency.getInstance(locale);
                currencyLocales.put(currency, locale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getCurrencySymbol(String currencyCode) {
        // An unknown code throws IllegalArgumentException.
        return Currency.getInstance(currencyCode).getSymbol(Locale.US);
    }

}
