/*
 * Declares four constants, OPEN through CANCELLED, and no accessor of its own.
 */
package app.model.types;

public enum DisputeStatus {

    OPEN("OPEN"),
    WAITING_RESOLUTION("WAITING_RESOLUTION"),
    CONFIRMED("CONFIRMED"),
    CANCELLED("CANCELLED");

    DisputeStatus(String status) {}
}
