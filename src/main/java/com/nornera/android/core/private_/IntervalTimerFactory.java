/*
 * Builds an IntervalTimer from a last-tick time, an interval and a listener.
 */
package com.nornera.android.core.private_;

public class IntervalTimerFactory
{
    public IntervalTimer create(long startTimestamp, long interval, TimerListener listener)
    {
        return new IntervalTimer(startTimestamp, interval, listener);
    }
}
