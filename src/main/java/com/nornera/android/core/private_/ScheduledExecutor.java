/*
 * A scheduled thread pool that surfaces task failures from afterExecute. Scheduled tasks store
 * their exceptions in their Future, so after each run the future is polled and any failure cause
 * is rethrown from the worker. Unchecked throwables are rethrown as they are, and checked ones are
 * wrapped in RuntimeException.
 */
package com.nornera.android.core.private_;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ScheduledExecutor extends ScheduledThreadPoolExecutor
{

    public ScheduledExecutor(int corePoolSize, ThreadFactory threadFactory,
                             RejectedExecutionHandler handler)
    {
        super(corePoolSize, threadFactory, handler);
        setKeepAliveTime(60, TimeUnit.SECONDS);
    }

    @Override
    protected void afterExecute(Runnable runnable, Throwable throwable)
    {
        super.afterExecute(runnable, throwable);
        if (throwable == null && runnable instanceof Future<?>)
        {
            {
                try
                {
                    ((Future<?>)runnable).get(0, TimeUnit.MILLISECONDS);
                }
                catch (ExecutionException e)
                {
                    throwable = e.getCause();
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag so the worker still sees the interruption.
                    Thread.currentThread().interrupt();
                }
                catch (TimeoutException | CancellationException t)
                {
                    // not completed yet or cancelled: nothing to report
                }
            }
        }
        if (throwable != null)
        {
            if (throwable instanceof RuntimeException)
            {
                throw (RuntimeException)throwable;
            }
            else if (throwable instanceof Error)
            {
                throw (Error)throwable;
            }
            else
            {
                throw new RuntimeException(throwable);
            }
        }
    }

}
