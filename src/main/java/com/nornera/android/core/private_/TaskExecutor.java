/*
 * Dispatches runnables onto a pair of executors: a plain ExecutorService for immediate work and a
 * ScheduledExecutorService for delayed or periodic work. execute picks one by delay and may run
 * the task inline on the caller. When a timeout is set, it starts a watcher on the shared timeout
 * pool that waits on the future. Every failure, whether at submission, inside the task or by
 * timeout, is converted to an ApiException and passed to the options' error callback, or dropped
 * if there is none.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.util.Validator;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TaskExecutor implements Dispatcher
{
    private ExecutorService executor;
    private ScheduledExecutorService scheduledExecutor;
    private String name;
    /**
     * name is matched against the current thread's name to tell whether the caller already runs on
     * this executor.
     */
    private boolean inlineAllowed;

    public TaskExecutor(String name,
                        ExecutorService executor,
                        ScheduledExecutorService scheduledExecutor,
                        boolean inlineAllowed)
    {
        this.executor = executor;
        this.name = name;
        this.scheduledExecutor = scheduledExecutor;
        this.inlineAllowed = inlineAllowed;

    }

    public ScheduledExecutorService getScheduledExecutor()
    {
        return scheduledExecutor;
    }

    public ExecutorService getExecutor()
    {
        return executor;
    }

    public ScheduledFuture<?> schedule(Runnable runnable)
    {
        return schedule(runnable, new TaskOptions());
    }

    @Override
    public void execute(Runnable runnable)
    {
        execute(runnable, new TaskOptions());
    }

    public ScheduledFuture<?> schedule(final Runnable runnable, TaskOptions taskOptions)
    {
        ScheduledFuture<?> future = null;

        try
        {
            // scheduleAtFixedRate rejects a period of zero or less with IllegalArgumentException,
            // which goes to the error callback and leaves null as the return value. Default
            // options have period 0, so callers must set a positive period.
            future = scheduledExecutor.scheduleAtFixedRate(runnable,
                    taskOptions.getDelayMillis(),
                    taskOptions.getPeriodMillis(),
                    TimeUnit.MILLISECONDS);

        }
        catch (Throwable t)
        {
            notifyError(taskOptions.getErrorCallback(), t);
        }

        return future;
    }

    @Override
    public void execute(final Runnable runnable, final TaskOptions taskOptions)
    {
        final TaskOptions.ErrorCallback errorCallback = taskOptions.getErrorCallback();
        if (taskOptions.getTimeoutMillis() < 0)
        {
            notifyError(errorCallback, new RequestTimeoutException("Negative timeout."));
            return;
        }
        try
        {
            final Future<?> future;

            // A positive delay always uses the scheduled executor and never runs inline; a delay
            // of zero or less takes the branch below.
            if (taskOptions.getDelayMillis() > 0)
            {
                future = scheduledExecutor.schedule(runnable,
                        taskOptions.getDelayMillis(),
                        TimeUnit.MILLISECONDS);
            }
            else
            {
                boolean onMyPool = Thread.currentThread().getName().startsWith(name);
                boolean mainThreadExecution = inlineAllowed && !Validator.isMainThread();

                // An inline run needs the immediate flag plus either a caller whose thread name
                // starts with this name, or inline permission and a caller other than the main
                // thread. Inline runs skip the timeout watcher, and their exceptions are caught
                // below and reported like any other.
                if (taskOptions.isImmediateIfMainThread() && (onMyPool || mainThreadExecution))
                {
                    runnable.run();
                    return;
                }
                else
                {
                    future = executor.submit(runnable);
                }
            }

            if (taskOptions.getTimeoutMillis() > 0)
            {
                ThreadPools.getTimeoutPool().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The watcher only waits: reaching the timeout reports
                            // RequestTimeoutException without cancelling the future, a task
                            // failure is reported when it arrives, and success reports nothing.
                            future.get(taskOptions.getTimeoutMillis(), TimeUnit.MILLISECONDS);
                        }
                        catch (Throwable t)
                        {
                            notifyError(errorCallback, t);
                        }
                    }
                });
            }
        }
        catch (Throwable t)
        {
            notifyError(errorCallback, t);
        }
    }

    private static void notifyError(TaskOptions.ErrorCallback errorCallback, Throwable throwable)
    {
        if (errorCallback != null)
        {
            errorCallback.onError(wrapError(throwable));
        }
    }

    private static ApiException wrapError(Throwable throwable)
    {
        // A rejected submission becomes a generic ApiException, and TimeoutException or
        // InterruptedException becomes RequestTimeoutException. An ExecutionException is unwrapped
        // to its cause, which is passed through if it is already an ApiException and otherwise
        // wrapped in WrappedException.
        if (throwable instanceof RejectedExecutionException)
        {
            return new ApiException("ThreadPool rejected request", throwable);
        }
        else if (throwable instanceof TimeoutException | throwable instanceof InterruptedException)
        {
            return new RequestTimeoutException("Request reached timeout");
        }
        else if (throwable instanceof ApiException)
        {
            return (ApiException)throwable;
        }
        else if (throwable instanceof ExecutionException)
        {
            Throwable cause =
                    throwable.getCause() != null ? throwable.getCause() : throwable;
            if (cause instanceof ApiException)
            {
                return (ApiException)cause;
            }
            else
            {
                return new WrappedException(cause);
            }
        }
        else
        {
            return new WrappedException(throwable);
        }
    }
}
