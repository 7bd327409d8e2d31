package com.evroren.celcoin.Views;

/**
 * Reports the steps of a PIN set up in PinEntryView.
 */
public interface PinSetupListener {

    /** A strong first PIN was typed; confirmation follows. */
    void onPinConfirmed(String pin);

    /** The confirmation did not match the first PIN. */
    void onPinMismatch(String pin);

    /** The confirmation matched the first PIN. */
    void onPinEntered(String pin);

    /** The confirmation did not match, and the set up starts over. */
    void onSetupCancelled();
}
