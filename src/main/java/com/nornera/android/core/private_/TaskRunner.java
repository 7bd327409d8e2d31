package com.nornera.android.core.private_;

import com.nornera.android.core.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A task built fluently and then started: its steps run in order on the executor, each one
 * receiving the result of the one before. A failure in any step, or a rejection by the executor,
 * goes to the failure handler; without one, or when the handler itself fails, to the uncaught
 * handler, and without that to the log under the module's name. With a period the task repeats
 * until cancelled.
 */
public class TaskRunner
{
    private static final String TAG = Logger.getTag(TaskRunner.class);

    private Dispatcher executor;
    private final List<Processor> steps = new ArrayList<>();
    private ErrorProcessor errorHandler;
    private Thread.UncaughtExceptionHandler uncaughtHandler;
    private Object module;
    private long delay;
    private long period;
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private volatile ScheduledFuture<?> scheduled;

    private TaskRunner()
    {
    }

    public static TaskRunner builder()
    {
        return new TaskRunner();
    }

    /**
     * Where the steps run; the background pool when never set.
     */
    public TaskRunner setExecutor(Dispatcher executor)
    {
        this.executor = executor;
        return this;
    }

    public TaskRunner step(Processor processor)
    {
        steps.add(processor);
        return this;
    }

    public TaskRunner step(final Runnable runnable)
    {
        return step(new RunnableProcessor()
        {
            @Override
            public void execute()
            {
                runnable.run();
            }
        });
    }

    public TaskRunner onFailure(ErrorProcessor errorHandler)
    {
        this.errorHandler = errorHandler;
        return this;
    }

    public TaskRunner uncaughtHandler(Thread.UncaughtExceptionHandler uncaughtHandler)
    {
        this.uncaughtHandler = uncaughtHandler;
        return this;
    }

    /**
     * The module the task belongs to, named in the log when a failure is not handled.
     */
    public TaskRunner setModule(Object module)
    {
        this.module = module;
        return this;
    }

    public TaskRunner setDelay(long delayMillis)
    {
        this.delay = delayMillis;
        return this;
    }

    /**
     * A positive period repeats the task; it then needs an executor with a scheduler, as the pools
     * of ThreadPools have.
     */
    public TaskRunner setPeriod(long periodMillis)
    {
        this.period = periodMillis;
        return this;
    }

    public TaskRunner start()
    {
        Dispatcher dispatcher = executor != null ? executor : ThreadPools.getBackgroundPool();
        TaskOptions options = new TaskOptions();
        options.setDelayMillis(delay);
        options.setPeriodMillis(period);
        options.setErrorCallback(new TaskOptions.ErrorCallback()
        {
            @Override
            public void onError(Throwable throwable)
            {
                fail(throwable);
            }
        });
        Runnable body = new Runnable()
        {
            @Override
            public void run()
            {
                runSteps();
            }
        };
        if (period > 0)
        {
            scheduled = ((TaskExecutor) dispatcher).schedule(body, options);
        }
        else
        {
            dispatcher.execute(body, options);
        }
        return this;
    }

    /**
     * Steps not yet begun do not run, and a repeating task stops.
     */
    public void cancel()
    {
        cancelled.set(true);
        ScheduledFuture<?> future = scheduled;
        if (future != null)
        {
            future.cancel(false);
        }
    }

    @SuppressWarnings("unchecked")
    private void runSteps()
    {
        Object value = null;
        try
        {
            for (Processor step : steps)
            {
                if (cancelled.get())
                {
                    return;
                }
                value = step.process(value);
            }
        }
        catch (Throwable throwable)
        {
            fail(throwable);
        }
    }

    private void fail(Throwable throwable)
    {
        if (errorHandler != null)
        {
            try
            {
                errorHandler.process(throwable);
                return;
            }
            catch (Throwable handlerError)
            {
                throwable = handlerError;
            }
        }
        if (uncaughtHandler != null)
        {
            uncaughtHandler.uncaughtException(Thread.currentThread(), throwable);
        }
        else
        {
            Logger.logError(TAG, "Task of module " + module + " failed", throwable);
        }
    }
}
