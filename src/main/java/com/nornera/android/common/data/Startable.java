package com.nornera.android.common.data;

/**
 * A component which can be started.
 */
public interface Startable
{

    /**
     * Starts the component
     */
    void start();
}
