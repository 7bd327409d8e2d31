/*
 * Abstract TextWatcher base that adds only a static lookup of the currency symbol for the device's
 * default locale.
 */
package com.utils;

import android.text.TextWatcher;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public abstract class CurrencySymbolWatcher implements TextWatcher {

    public static String getCurrencySymbol() {
        Currency currency = NumberFormat.getCurrencyInstance(Locale.getDefault()).getCurrency();
        return currency.getSymbol();
    }

}
