/*
 * Two-call contract for setting up and releasing a component; EngageComponentsImpl supplies an
 * EngageModule for it.
 */
package com.nornera.android.engagement.private_;

public interface Lifecycle
{
    void init();

    void release();

}
