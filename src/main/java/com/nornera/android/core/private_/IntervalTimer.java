/*
 * Runs a listener callback at a fixed interval on the shared background pool through a TaskRunner.
 * The first tick is delayed so the cadence continues from the last tick time passed in. Each tick
 * records the current elapsed realtime and passes it to onTick; failures go to onError, whether
 * thrown inside the tick or reported by the runner.
 */
package com.nornera.android.core.private_;

import android.os.SystemClock;

import com.nornera.android.core.log.Logger;

public class IntervalTimer implements Timer
{
    private final static String TAG = Logger.getTag(IntervalTimer.class);

    private final static long UNUSED_ZERO = 0L;

    private final TimerListener listener;
    private TaskRunner scheduledTask;
    private long lastTickTime;
    private long interval;
    private final Runnable tickRunnable;

    public IntervalTimer(long lastTickTimeElapsedRealtime, long interval, TimerListener listener)
    {
        this.listener = listener;
        this.lastTickTime = lastTickTimeElapsedRealtime;
        this.interval = interval;

        tickRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Recorded before onTick, so a later start or setInterval measures from this
                    // tick even if the listener throws.
                    lastTickTime = SystemClock.elapsedRealtime();

                    if (IntervalTimer.this.listener != null)
                    {
                        IntervalTimer.this.listener.onTick(lastTickTime);
                    }
                }
                catch (Throwable throwable)
                {
                    IntervalTimer.this.listener.onError(throwable);
                }
            }
        };
    }

    @Override
    public void cancel()
    {
        if (scheduledTask != null)
        {
            scheduledTask.cancel();
        }
    }

    @Override
    public void start()
    {
        long now = SystemClock.elapsedRealtime();
        // Example with interval 60000: last tick 10000 and now 50000 give 40000 elapsed and a
        // delay of 20000; now 75000 gives a negative remainder, so the 100 ms floor fires it
        // almost at once.
        long timeSinceLastTick = now - lastTickTime;

        // A last tick later than now counts as one full interval elapsed, which leads to the 100
        // ms delay.
        if(timeSinceLastTick < 0)
        {
            timeSinceLastTick = interval;
        }

        // 0 means no tick was ever recorded; this too yields the 100 ms delay.
        if (lastTickTime == 0)
        {
            timeSinceLastTick = interval;
        }
        long taskDelay = Math.max(100, interval - timeSinceLastTick);

        // scheduledTask keeps only the newest task, so cancel stops that one.
        scheduledTask = TaskRunner.builder().setExecutor(ThreadPools.getBackgroundPool())
                .step(tickRunnable).setDelay(taskDelay).setPeriod(interval).onFailure(new ErrorProcessor()
                {
                    @Override
                    public void handle(Throwable throwable)
                    {
                        if (listener != null)
                        {
                            listener.onError(throwable);
                        }
                    }
                }).start();

    }

    public long getInterval()
    {
        return interval;
    }

    @Override
    public void setInterval(long interval)
    {
        // An unchanged interval returns early and does not restart the ticking.
        if (this.interval == interval) return;
        this.interval = interval;
        if (scheduledTask != null)
        {
            scheduledTask.cancel();
        }

        // The new delay is measured from the last tick: shrinking 60000 to 30000 when 40000 have
        // passed gives max(100, -10000), so a tick comes after 100 ms.
        start();
    }
}
