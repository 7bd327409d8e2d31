package com.nornera.android.core.util;

/**
 * Work run once when a timer fires, unless it was cancelled first.
 */
public abstract class TimerCallback implements Runnable
{
    private volatile boolean cancelled;
    private volatile boolean done;

    public abstract void onTimeout();

    @Override
    public void run()
    {
        if (!cancelled && !done)
        {
            done = true;
            onTimeout();
        }
    }

    public void cancel()
    {
        cancelled = true;
    }

    /**
     * Active until it has run or been cancelled.
     */
    public boolean isActive()
    {
        return !cancelled && !done;
    }
}
