package com.evroren.celcoin.Views;

/**
 * Told of each change of the amount typed in a SellerAmountEntryView.
 */
public interface SellerAmountListener {
    void onAmountChanged(double value);
}
