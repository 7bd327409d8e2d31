/*
 * A ThreadPoolExecutor whose threads above the core size exit after 60 idle seconds, and which
 * rethrows task failures from afterExecute. A task submitted through submit stores its exception
 * in the Future instead of throwing, so afterExecute reads the completed future and rethrows the
 * cause from the worker. Unchecked throwables are rethrown as they are, and checked ones are
 * wrapped in RuntimeException.
 */
package com.nornera.android.core.private_;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadExecutor extends ThreadPoolExecutor
{

    public ThreadExecutor(int corePoolSize, int maximumPoolSize,
                          BlockingQueue<Runnable> runnableQueue, ThreadFactory threadFactory,
                          RejectedExecutionHandler handler)
    {
        super(corePoolSize,
                maximumPoolSize,
                60L,
                TimeUnit.SECONDS,
                runnableQueue,
                threadFactory,
                handler);
    }

    @Override
    protected void afterExecute(Runnable runnable, Throwable throwable)
    {
        super.afterExecute(runnable, throwable);
        if (throwable == null && runnable instanceof Future<?>)
        {
            try
            {
                Future<?> future = (Future<?>)runnable;
                // afterExecute runs after the task has completed, so get returns here without
                // waiting for a one-shot future.
                future.get();
            }
            catch (ExecutionException e)
            {
                throwable = e.getCause();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            catch (CancellationException t)
            {
                // cancelled: nothing to report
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
                // Throwing from afterExecute propagates out of the worker loop and ends that
                // thread; the pool starts a replacement thread when needed.
                throw new RuntimeException(throwable);
            }
        }
    }

}
