package com.nornera.android.core.util;

import com.nornera.android.core.private_.ThreadPools;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task once on the background pool's scheduler after an idle period, unless cancelled.
 */
public class IdleTimer
{
    private ScheduledFuture<?> future;

    public synchronized void schedule(Runnable task, long delay, TimeUnit unit)
    {
        cancel();
        future = ThreadPools.getBackgroundPool().getScheduledExecutor().schedule(task, delay, unit);
    }

    public synchronized void cancel()
    {
        if (future != null)
        {
            future.cancel(false);
            future = null;
        }
    }
}
