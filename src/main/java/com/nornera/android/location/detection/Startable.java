/*
 * Declares a single start() method; ForegroundWatcher implements it.
 */
package com.nornera.android.location.detection;

public interface Startable
{

    void start();

}
