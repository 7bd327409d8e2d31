package com.evroren.celcoin.Views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The amount of a card sale, typed digit by digit on a SellerKeyboardView: each digit enters at
 * the cents, so typing 1, 2 and 5 gives 1,25.
 */
public class SellerAmountEntryView extends PagamentoAmountEntryView {

    /** Eleven digits: up to 999.999.999,99. */
    private static final long MAX_CENTS = 99_999_999_999L;

    private SellerAmountListener listener;
    private long cents;

    public SellerAmountEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSetupListener(SellerAmountListener listener) {
        this.listener = listener;
    }

    public void startEntry() {
        reset();
    }

    public void reset() {
        cents = 0;
        showAmount();
    }

    public void addDigit(int digit) {
        if (cents * 10 + digit <= MAX_CENTS) {
            cents = cents * 10 + digit;
            showAmount();
        }
    }

    public void deleteDigit() {
        cents /= 10;
        showAmount();
    }

    private void showAmount() {
        setAmount(cents / 100.0);
        if (listener != null) {
            listener.onAmountChanged(cents / 100.0);
        }
    }
}
