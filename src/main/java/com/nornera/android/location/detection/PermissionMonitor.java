package com.nornera.android.location.detection;

/**
 * A component that watches for permission changes once started.
 */
public interface PermissionMonitor
{
    /**
     * Starts to listen for the event of a permission change on the system.
     */
    void start();
}
