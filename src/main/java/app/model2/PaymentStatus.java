/*
 * Lists payment states; each ordinal equals its listed code, which the constructor discards.
 */
package app.model2;

public enum PaymentStatus {
    INDEFINIDO(0),
    Approved(1),
    Declined(2),
    Reversed(3),
    Pending(4),
    Settled(5),
    FeeReversed(6);

    PaymentStatus(int code) {}
}
