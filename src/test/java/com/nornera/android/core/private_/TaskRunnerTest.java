package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The one task form every SDK module runs its work through. */
@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest
{
    @Test
    public void stepsRunInOrderOnTheExecutorEachGettingThePreviousResult() throws Exception
    {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> received = new AtomicReference<>();
        final AtomicReference<String> thread = new AtomicReference<>();

        TaskRunner.builder()
                .setExecutor(ThreadPools.getBackgroundPool())
                .step(new SupplierProcessor<String>()
                {
                    @Override
                    public String compute()
                    {
                        return "Rua A, 10";
                    }
                })
                .step(new ConsumerProcessor<String>()
                {
                    @Override
                    public void accept(String address)
                    {
                        received.set(address);
                        thread.set(Thread.currentThread().getName());
                        done.countDown();
                    }
                })
                .start();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("Rua A, 10", received.get());
        assertTrue(thread.get(), thread.get().startsWith("NorneRaThreadPools_Background"));
    }

    @Test
    public void aFailingStepStopsTheTaskAndGoesToTheFailureHandlerElseToTheUncaughtHandler() throws Exception
    {
        final ApiException failure = new ApiException("Invalid module");
        final AtomicBoolean laterStepRan = new AtomicBoolean(false);
        final AtomicReference<Throwable> handled = new AtomicReference<>();
        final CountDownLatch handledLatch = new CountDownLatch(1);
        RunnableProcessor failing = new RunnableProcessor()
        {
            @Override
            public void execute() throws ApiException
            {
                throw failure;
            }
        };
        Runnable later = new Runnable()
        {
            @Override
            public void run()
            {
                laterStepRan.set(true);
            }
        };

        TaskRunner.builder()
                .step(failing)
                .step(later)
                .onFailure(new ErrorProcessor()
                {
                    @Override
                    public void handle(Throwable error)
                    {
                        handled.set(error);
                        handledLatch.countDown();
                    }
                })
                .start();
        assertTrue(handledLatch.await(5, TimeUnit.SECONDS));
        assertSame(failure, handled.get());

        final AtomicReference<Throwable> uncaught = new AtomicReference<>();
        final CountDownLatch uncaughtLatch = new CountDownLatch(1);
        TaskRunner.builder()
                .step(failing)
                .step(later)
                .uncaughtHandler(new Thread.UncaughtExceptionHandler()
                {
                    @Override
                    public void uncaughtException(Thread t, Throwable e)
                    {
                        uncaught.set(e);
                        uncaughtLatch.countDown();
                    }
                })
                .start();
        assertTrue(uncaughtLatch.await(5, TimeUnit.SECONDS));
        assertSame(failure, uncaught.get());
        assertFalse(laterStepRan.get());
    }

    @Test
    public void aPeriodicTaskRepeatsUntilCancelled() throws Exception
    {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch threeRuns = new CountDownLatch(3);

        TaskRunner task = TaskRunner.builder()
                .setExecutor(ThreadPools.getBackgroundPool())
                .step(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        runs.incrementAndGet();
                        threeRuns.countDown();
                    }
                })
                .setPeriod(20)
                .start();

        assertTrue(threeRuns.await(5, TimeUnit.SECONDS));
        task.cancel();
        Thread.sleep(50);
        int afterCancel = runs.get();
        Thread.sleep(150);
        assertEquals(afterCancel, runs.get());
    }
}
