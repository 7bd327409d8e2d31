/*
 * Start and stop hooks, implemented here by PrivacyEventManager.
 */
package com.nornera.android.common.data;

public interface LifecycleListener
{
    void start();

    void stop();
}
