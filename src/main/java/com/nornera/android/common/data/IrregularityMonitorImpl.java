/*
 * Decides when a new irregularity bitmask is worth keeping, by comparing it with the last bitmask
 * and timestamp held in IrregularityStore. Input comes from two places: BitmapGenerationEvents
 * published by the detector, and scheduler update callbacks that make it collect evidence itself
 * on the task executor. Both go through needsRecheck, and when that passes and started is true,
 * persist saves the mask and publishes the IrregularityEvent. start subscribes to events and
 * registers the listener, while started is set only inside the task that stop schedules, so events
 * are dropped until that task has run.
 */
package com.nornera.android.common.data;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.util.TimeUtils;

public class IrregularityMonitorImpl implements IrregularityMonitor
{

    public static final String TAG = Logger.getTag(IrregularityMonitorImpl.class);

    UpdateListener receiver;
    EventSubscription<BitmapGenerationEvent> eventBus;

    private final IrregularityStore store;
    private final TimeSource clock;
    private final IrregularityDetector detector;
    private final PeriodicRequestScheduler scheduler;
    private final long stableWindowMillis;
    private final long maxWindowMillis;
    private final EventBus taskExecutor;

    boolean started;

    private IrregularityMonitorImpl(Builder builder)
    {
        this.store = builder.store;
        this.clock = builder.clock;
        this.detector = builder.detector;
        this.scheduler = builder.scheduler;
        this.stableWindowMillis = builder.stableWindowMillis;
        this.maxWindowMillis = builder.maxWindowMillis;
        this.taskExecutor = builder.taskExecutor;

        started = false;

        // Runs on the task executor, not the caller's thread. detector.collectEvidence does not
        // publish a BitmapGenerationEvent, so this path is never also handled by the subscription
        // below. resetState is called whether or not anything was saved.
        receiver = new UpdateListener()
        {
            @Override public void onUpdated()
            {
                taskExecutor.schedule(IrregularityMonitorImpl.class.getSimpleName(), CommonModules.SDK, new Runnable()
                {
                    @Override public void run()
                    {
                        final IrregularityEvent event = detector.collectEvidence();

                        if (started && needsRecheck(event.getBitmap()))
                        {
                            persist(event);
                        }

                        scheduler.resetState();
                    }
                });
            }
        };

        // Handles masks published by evaluateMockLocation or getMockLocationTime and applies the
        // same started and needsRecheck gate as the scheduler path.
        eventBus = new EventSubscription<BitmapGenerationEvent>(CommonModules.EVENTS, IrregularityMonitorImpl.class.getSimpleName(),
                new EventHandler<BitmapGenerationEvent>()
                {
                    @Override public void handle(final BitmapGenerationEvent event)
                    {
                        if (started && needsRecheck(event.getBitmap()))
                        {
                            persist(new IrregularityEvent(event.getBitmap(), event.getEvidence()));
                        }
                    }
                });

    }


    @Override public void stop()
    {
        taskExecutor.schedule(IrregularityMonitorImpl.class.getSimpleName(), CommonModules.SDK, new Runnable() {
            @Override public void run()
            {
                // Only place started becomes true; the update requested next then goes through the
                // listener registered in start.
                started = true;
                scheduler.performUpdate(false);
            }
        });
    }

    @Override public void start()
    {
        taskExecutor.subscribe(BitmapGenerationEvent.class, eventBus);

        scheduler.setListener(receiver);
        scheduler.subscribe();
    }

    private void persist(IrregularityEvent event)
    {
        // Timestamps come from the clock's elapsed realtime, so stored values are meaningful only
        // when compared with readings from the same clock.
        store.save(event.getBitmap(), clock.getElapsedRealtime());
        taskExecutor.publish(event);
    }

    /**
     * Passes when nothing is stored yet, when the maximum window has passed and the bitmask
     * changed, when the stable window has passed whatever the bitmask, or when TimeUtils finds the
     * two times inconsistent. With a stable window of 24 hours and a maximum window of 1 hour, a
     * changed mask is kept once the 1-hour check holds, while an unchanged one waits for the
     * 24-hour check.
     */
    private boolean needsRecheck(long bitmap)
    {
        Long lastTimestamp = store.getTimestamp();
        Long lastBitmap = store.getBitmap();
        long currentTimestamp = clock.getElapsedRealtime();

        // lastBitmap is unboxed where it meets the long bitmap, so the inequality compares values,
        // not Long references.
        return lastTimestamp == null ||
                lastBitmap == null ||
                ((TimeUtils.isOlderThan(lastTimestamp, currentTimestamp, maxWindowMillis)) && (lastBitmap != bitmap)) ||
                TimeUtils.isOlderThan(lastTimestamp, currentTimestamp, stableWindowMillis) ||
                TimeUtils.isTimeInconsistent(lastTimestamp, currentTimestamp);
    }

    public static class Builder
    {
        private PeriodicRequestScheduler scheduler;
        private IrregularityDetector detector;
        private IrregularityStore store;
        private EventBus taskExecutor;
        private TimeSource clock;
        private long stableWindowMillis;
        private long maxWindowMillis;

        public Builder setScheduler(PeriodicRequestScheduler scheduler)
        {
            this.scheduler = scheduler;
            return this;
        }

        public Builder setMaxWindow(long millis)
        {
            this.maxWindowMillis = millis;
            return this;
        }

        public Builder setDetector(IrregularityDetector detector)
        {
            this.detector = detector;
            return this;
        }

        public Builder setClock(TimeSource clock)
        {
            this.clock = clock;
            return this;
        }

        public Builder setStableWindow(long millis)
        {
            this.stableWindowMillis = millis;
            return this;
        }

        public Builder setTaskExecutor(EventBus taskExecutor)
        {
            this.taskExecutor = taskExecutor;
            return this;
        }

        public Builder setStore(IrregularityStore store)
        {
            this.store = store;
            return this;
        }

        /**
         * No inputs are checked here; windows left unset default to 0.
         */
        public IrregularityMonitorImpl build()
        {
            return new IrregularityMonitorImpl(this);
        }
    }
}
