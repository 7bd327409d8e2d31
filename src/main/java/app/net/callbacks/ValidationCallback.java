package app.net.callbacks;

import app.pix.favorite.BankInstitution;

/**
 * Receives the bank institution produced by a validation.
 */
public interface ValidationCallback {
    void onValidated(BankInstitution result);
}
