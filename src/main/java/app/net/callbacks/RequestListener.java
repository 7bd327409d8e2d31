/*
 * Reports start, end and error text for Pix bank account work; favorite update and delete fall
 * back to end and start.
 */
package app.net.callbacks;

import app.pix.favorite.PixBankAccount;

public interface RequestListener {
    void onRequestStart(PixBankAccount source);
    void onRequestEnd(PixBankAccount result);
    void error(String error);

    default void onFavoriteUpdated(PixBankAccount result) {
        onRequestEnd(result);
    }

    default void onFavoriteDeleted(PixBankAccount source) {
        onRequestStart(source);
    }
}
