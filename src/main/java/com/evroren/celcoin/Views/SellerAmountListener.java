package com.evroren.celcoin.Views;

/**
 * Told the amount each time a key of the seller's keyboard changes it.
 */
public interface SellerAmountListener {

    void onAmountChanged(double value);
}
