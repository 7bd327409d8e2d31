package com.nornera.android.core.util;

/**
 * Builds timers, so tests can hand in another factory.
 */
public class TimerFactory
{
    public CancelableTimer create(WorkerThread thread, TimerCallback callback)
    {
        return new CancelableTimer(thread, callback);
    }
}
