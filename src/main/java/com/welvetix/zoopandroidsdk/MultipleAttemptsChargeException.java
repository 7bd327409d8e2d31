package com.welvetix.zoopandroidsdk;

/**
 * Thrown by ChargeTransaction.charge while an earlier charge thread is still running.
 */
public class MultipleAttemptsChargeException extends Exception {
}
