/*
 * Runs one Processor once on a Dispatcher and reports the outcome through a Callback. execute
 * wraps the processor call in a TimerCallback and dispatches it with options carrying the resolved
 * timeout, the lazy flag and an error hook. Whichever of success, processing failure or dispatcher
 * error arrives first is delivered, and the finished flag drops the rest. The Builder is kept so
 * that copy can create a fresh, unfinished task with the same settings.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.util.TimerCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProcessorTask
{
    interface Callback<T>
    {
        void onSuccess(T object);

        void onError(Throwable throwable);
    }

    /**
     * processor, dispatcher and timeout mirror the builder; the setters below update both, so
     * later copies inherit changes.
     */
    private Processor processor;
    private Dispatcher dispatcher;
    private long timeout;
    private TimerCallback task;
    private AtomicBoolean finished;
    private Builder builder;

    public static class Builder
    {
        private Processor processor = null;
        private Dispatcher dispatcher = null;
        private long timeout = 0;

        public Processor getProcessor()
        {
            return processor;
        }

        public long getTimeout()
        {
            return timeout;
        }

        public ProcessorTask build()
        {
            return new ProcessorTask(this);
        }

        public Builder setProcessor(Processor processor)
        {
            this.processor = processor;
            return this;
        }

        /**
         * The callable's return value is discarded, because the wrapping RunnableProcessor returns
         * null; a null callable clears the processor.
         */
        public Builder setCallable(Callable callable)
        {
            this.processor = callable != null
                    ? new RunnableProcessor()
            {
                @Override
                public void execute() throws Exception
                {
                    callable.call();
                }
            }
                    : null;

            return this;
        }

        public Builder setRunnable(Runnable runnable)
        {
            this.processor = runnable != null
                    ? new RunnableProcessor()
            {
                @Override
                public void execute()
                {
                    runnable.run();
                }
            }
                    : null;

            return this;

        }

        public Builder setTimeout(long timeout)
        {
            this.timeout = timeout;
            return this;
        }

        public Builder setDispatcher(Dispatcher dispatcher)
        {
            this.dispatcher = dispatcher;
            return this;
        }
    }

    public static ProcessorTask.Builder newBuilder()
    {
        return new ProcessorTask.Builder();
    }

    /**
     * The builder is held by reference, not copied, so a copy shares it, and setters on either
     * task change what later copies receive.
     */
    private ProcessorTask(Builder builder)
    {
        this.builder = builder;
        this.processor = builder.processor;
        this.dispatcher = builder.dispatcher;
        this.timeout = builder.timeout;
        this.task = null;
        this.finished = new AtomicBoolean(false);
    }

    public ProcessorTask copy()
    {
        return new ProcessorTask(builder);
    }

    public boolean isFinished()
    {
        return finished.get();
    }

    public Processor getProcessor()
    {
        return processor;
    }

    public Dispatcher getDispatcher()
    {
        return dispatcher;
    }

    public long getTimeout()
    {
        return timeout;
    }

    /**
     * Picks the smaller value, with zero meaning unset: delay 0 with timeout 500 gives 500,
     * timeout 0 with delay 200 gives 200, and timeout 500 with delay 200 gives 200. The result
     * goes into the options as a timeout, not as a start delay.
     */
    private long resolveTimeout(long delayMillis)
    {
        if (delayMillis == 0)
        {
            return timeout;
        }
        if (timeout == 0)
        {
            return delayMillis;
        }
        return Math.min(timeout, delayMillis);
    }

    public void execute(final Object value, boolean lazy, long delay, final Callback callback)
    {
        // A finished task ignores further execute calls; use copy to run it again.
        if (finished.get())
        {
            return;
        }
        task = new TimerCallback()
        {
            @Override
            public void onTimeout()
            {
                try
                {
                    deliverResult(processor.process(value), callback);
                }
                catch (Throwable t)
                {
                    deliverError(t, callback);
                }
            }
        };

        TaskOptions options = new TaskOptions();
        options.setTimeoutMillis(resolveTimeout(delay));
        options.setImmediateIfMainThread(lazy);
        // Dispatcher-side failures, such as a rejected submission or a timeout from TaskExecutor,
        // arrive here and pass through the same once-only guard.
        options.setErrorCallback(new TaskOptions.ErrorCallback()
        {
            @Override
            public void onError(Throwable throwable)
            {
                deliverError(throwable, callback);
            }
        });

        dispatcher.execute(task, options);
    }

    public void execute(final Object value, boolean lazy, final Callback callback)
    {
        execute(value, lazy, 0, callback);
    }

    private void deliverResult(Object object, Callback callback)
    {
        // compareAndSet lets only the first outcome through; a null callback still marks the task
        // finished.
        if (finished.compareAndSet(false, true) && callback != null)
        {
            callback.onSuccess(object);
        }
    }

    private void deliverError(Throwable throwable, Callback callback)
    {
        if (finished.compareAndSet(false, true) && callback != null)
        {
            callback.onError(throwable);
        }
    }

    public void cancel()
    {
        // finished is set only when the timer reports itself active; if execute has never created
        // a timer, nothing changes.
        if (task != null && task.isActive())
        {
            task.cancel();
            finished.set(true);
        }
    }

    public void setProcessor(Processor processor)
    {
        this.processor = processor;
        builder.setProcessor(processor);
    }

    public void setDispatcher(Dispatcher dispatcher)
    {
        this.dispatcher = dispatcher;
        builder.setDispatcher(dispatcher);
    }

    public void setTimeout(long timeout)
    {
        this.timeout = timeout;
        builder.setTimeout(timeout);
    }
}
