/*
 * Owns the process-wide executors, all built by the static initializer: a main-thread dispatcher,
 * a SharedLooper dispatcher and three TaskExecutors named background, limited and timeout. Each
 * TaskExecutor pairs a ThreadExecutor that has no core threads with a one-thread
 * ScheduledExecutor, and both use a rejection handler that puts the task on the queue instead of
 * failing. shutdown stops the three pools and then builds new ones, so code must fetch pools
 * through the getters and not keep references across a shutdown.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.util.NamedThreadFactory;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools
{
    private static final long shutdownTimeoutMillis = 1000;
    private static String namePrefix = "NorneRaThreadPools";
    private static TaskExecutor backgroundPool;
    private static TaskExecutor limitedPool;
    private static TaskExecutor timeoutPool;
    private static Dispatcher mainDispatcher;
    private static Dispatcher looperDispatcher;
    private static List<TaskExecutor> allPools;

    private static class SingleSlotQueue<T> extends LinkedBlockingQueue<T>
    {
        private static final long serialVersionUID = -6903933921423432194L;

        @Override
        public boolean offer(T t)
        {
            // Accepts a task only while at most one is queued, so the queue holds two tasks before
            // offer fails; a refused offer makes the pool start another thread, up to its maximum.
            return size() <= 1 && super.offer(t);
        }
    }

    private static class BlockingRejectionHandler implements RejectedExecutionHandler
    {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
        {
            try
            {
                // put bypasses the overridden offer. On a SynchronousQueue it blocks the submitter
                // until a worker takes the task, and on the unbounded LinkedBlockingQueue behind
                // SingleSlotQueue it enqueues at once.
                executor.getQueue().put(r);
            }
            catch (InterruptedException ignored)
            {
                // Restores the interrupt flag; the task is then dropped without any exception
                // reaching the submitter.
                Thread.currentThread().interrupt();
            }
        }
    }

    private ThreadPools()
    {
    }

    static
    {
        createPools();
    }

    private static TaskExecutor createPool(String poolSuffix, int maxThreads,
                                           BlockingQueue<Runnable> workQueue,
                                           boolean inlineExecution)
    {
        ThreadExecutor threadExecutor = new ThreadExecutor(
                0,
                maxThreads,
                workQueue,
                new NamedThreadFactory(namePrefix + poolSuffix),
                new BlockingRejectionHandler());

        ScheduledExecutor scheduledExecutor = new ScheduledExecutor(
                1,
                new NamedThreadFactory(namePrefix + poolSuffix + "_Scheduled"),
                new BlockingRejectionHandler());

        // The suffix also serves as the TaskExecutor name, which is compared against thread names
        // to decide inline runs.
        return new TaskExecutor(poolSuffix, threadExecutor, scheduledExecutor, inlineExecution);
    }

    public static TaskExecutor getBackgroundPool()
    {
        return backgroundPool;
    }

    public static TaskExecutor getTimeoutPool()
    {
        return timeoutPool;
    }

    public static TaskExecutor getLimitedPool()
    {
        return limitedPool;
    }

    public static Dispatcher getMainDispatcher()
    {
        return mainDispatcher;
    }

    public static Dispatcher getLooperDispatcher()
    {
        return looperDispatcher;
    }

    private static void createPools()
    {
        mainDispatcher = new MainThreadExecutor();

        looperDispatcher = new LooperExecutor();
        // Unbounded threads behind a hand-off queue: each task goes to an idle thread or to a new
        // one.
        backgroundPool = createPool("_Background",
                Integer.MAX_VALUE,
                new SynchronousQueue<Runnable>(),
                true);

        limitedPool = createPool("_LimitedBackground",
                6,
                new SingleSlotQueue<Runnable>(),
                true);

        // Inline permission is off for this pool, so only callers already on its threads can run a
        // task inline.
        timeoutPool = createPool("_Timeout",
                Integer.MAX_VALUE,
                new SynchronousQueue<Runnable>(),
                false);

        allPools = Arrays.asList(backgroundPool, limitedPool, timeoutPool);
    }

    public static void shutdown() throws InterruptedException
    {
        for (TaskExecutor taskExecutor : allPools)
        {
            ExecutorService executorService = taskExecutor.getExecutor();
            // shutdownNow interrupts running tasks and drops queued ones. Each service then waits
            // up to 1000 ms, so six waits across three pools can take about six seconds.
            executorService.shutdownNow();
            executorService.awaitTermination(shutdownTimeoutMillis, TimeUnit.MILLISECONDS);

            ScheduledExecutorService scheduledExecutorService = taskExecutor.getScheduledExecutor();
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService.awaitTermination(shutdownTimeoutMillis, TimeUnit.MILLISECONDS);
        }
        createPools();
    }
}
