package com.nornera.android.core.private_;

import android.os.SystemClock;

/**
 * Measures elapsed realtime from its creation or its last start until now or its stop.
 */
public class Stopwatch
{
    private long startTime;
    private long stopTime = -1;

    public Stopwatch()
    {
        start();
    }

    public void start()
    {
        startTime = SystemClock.elapsedRealtime();
        stopTime = -1;
    }

    public void stop()
    {
        stopTime = SystemClock.elapsedRealtime();
    }

    public long getElapsedMillis()
    {
        return (stopTime >= 0 ? stopTime : SystemClock.elapsedRealtime()) - startTime;
    }
}
