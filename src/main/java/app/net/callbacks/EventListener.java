/*
 * Callback given a Pix payment and the bank account field involved.
 */
package app.net.callbacks;

import app.model.types.BankAccountField;
import app.model2.PixPayment;

public interface EventListener {
    void onFieldEvent(PixPayment payment, BankAccountField field);
}
