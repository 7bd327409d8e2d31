/*
 * Schedules the recurring location job and cancels it or a legacy one.
 */
package com.nornera.android.location.core;

public interface LocationJobController
{

    void schedule();

    void cancelLegacy();

    void cancel();
}
