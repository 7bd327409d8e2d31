package com.evroren.celcoin.Views;

import android.content.Context;
import android.util.AttributeSet;

import com.evroren.celcoin.R;

/**
 * The seller's amount panel: the payment amount panel, typed into from the seller's keyboard. Each
 * digit enters from the right as the last cent, so 1, 2, 3 show 1,23.
 */
public class SellerAmountEntryView extends PagamentoAmountEntryView {

    private SellerAmountListener listener;
    private long cents;

    public SellerAmountEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSetupListener(SellerAmountListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the entry over at zero.
     */
    public void startEntry() {
        cents = 0;
        showCents();
    }

    /**
     * Amounts stop at 9 digits of cents (9.999.999,99).
     */
    public void appendDigit(int digit) {
        if (cents < 100000000L) {
            cents = cents * 10 + digit;
        }
        showCents();
    }

    public void deleteDigit() {
        cents = cents / 10;
        showCents();
    }

    /**
     * Hides the fee plan and the fee lines, leaving the amount.
     */
    public void hidePlanAndFees() {
        findViewById(R.id.panel_plano).setVisibility(GONE);
        hideFees();
    }

    private void showCents() {
        double value = cents / 100.0;
        setAmount(value);
        if (listener != null) {
            listener.onAmountChanged(value);
        }
    }
}
