/*
 * Declares four channel constants, including the combined SMS_EMAIL, without any accessor.
 */
package app.model.types;

public enum NotificationChannel {

    SMS("SMS"),
    EMAIL("EMAIL"),
    SMS_EMAIL("SMS_EMAIL"),
    VOICE("VOICE");

    NotificationChannel(String status) {}
}
