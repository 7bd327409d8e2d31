/*
 * Answers location requests from the latest visit seen on the event bus, either at once or after
 * waiting for the next visit up to a timeout. start() subscribes to VisitReadyEvent. Each
 * non-departure visit updates bestLocation and flushes every pending request with it.
 * requestLocation defers its work through the bus's schedule call, and every callback is invoked
 * on the background pool. A request whose range covers bestLocation is answered immediately;
 * otherwise it is queued behind one shared timer, and on timeout all queued requests get
 * onNoLocation. registerEvent builds on this to publish a factory-made event with or without a
 * visit.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.EventHandler;
import com.nornera.android.common.data.EventSubscription;
import com.nornera.android.core.private_.RunnableProcessor;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.util.CancelableTimer;
import com.nornera.android.core.util.TimerCallback;
import com.nornera.android.core.util.TimerFactory;
import com.nornera.android.location.LocationNotifier;
import com.nornera.android.location.core.LocationModules;

import java.util.ArrayList;
import java.util.List;

public class LocationRequestManager implements LocationRequester
{
    /**
     * Tag taken from the interface name; used for the subscription, for scheduling, and for the
     * bus lookup that the timer is created from.
     */
    static final String TAG = LocationRequester.class.getSimpleName();
    EventSubscription<VisitReadyEvent> locationListener;
    /**
     * True while a timeout timer is running for queued requests, so a single timer serves every
     * request queued before it fires or a visit arrives.
     */
    boolean scheduled;
    /**
     * Newest non-departure visit received so far. It is only ever replaced, never reset, so later
     * requests can be answered from it while it is within their range.
     */
    Visit bestLocation;
    /**
     * Requests waiting for a visit or for the timeout; both of those paths clear it after
     * answering.
     */
    List<PendingRequest> pendingRequests;
    private EventBus taskRunner;
    private LocationNotifier locationNotifier;
    private TimeSource clock;
    private LocationComponentsProvider visitSource;
    private TimerFactory timerFactory;
    private CancelableTimer timer;
    /**
     * Timeout path: cancels the timer and answers each queued request with onNoLocation on the
     * background pool. It then clears the queue and the flag, so the next request starts a fresh
     * timer.
     */
    private void onTimeout() {

        if (timer != null) {
            timer.cancel();
        }

        for (final PendingRequest pending : pendingRequests)
        {
            TaskRunner.builder()
                    .setExecutor(ThreadPools.getBackgroundPool())
                    .step(new RunnableProcessor()
            {
                @Override
                public void execute() {
                    LocationCallback cb = pending.getCallback();
                    if (cb != null)
                    {
                        cb.onNoLocation();
                    }
                }
            }).start();
        }
        pendingRequests.clear();
        scheduled = false;
    }

    /**
     * Timeout from the refresh config, or the default when there is no config. A value of zero or
     * less makes requestLocation answer at once instead of queueing.
     */
    private long getTimeout()
    {
        return visitSource.getLocalizationRefreshConfig() != null ? visitSource.getLocalizationRefreshConfig()
                .getLocalizationTimeout() : LocalizationRefreshConfig.DEFAULT_LOCALIZATION_TIMEOUT;
    }

    @Override
    public void start()
    {
        // Until start is called no visits are received, so a queued request can then end only by
        // timeout.
        taskRunner.subscribe(VisitReadyEvent.class, locationListener);
    }

    /**
     * Publishes the event of the factory once the localization is fresh enough for custom events,
     * or with no visit when none arrives in time.
     */
    public void registerEvent(final EventFactory eventFactory)
    {
        // The range is the custom-event refresh interval, so the held visit is used only if its
        // timestamp is within that interval of the request time.
        long maxRange = visitSource.getLocalizationRefreshConfig() != null ? visitSource.getLocalizationRefreshConfig()
                .getCustomEventLocationRefreshInterval() : LocalizationRefreshConfig.DEFAULT_CUSTOM_EVENT_REFRESH_INTERVAL;
        requestLocation("custom_event", new LocationCallback()
        {
            @Override
            public void onLocation(Visit visitEvent)
            {
                // Exactly one event is published either way. create receives null when no visit
                // arrived before the timeout or when waiting is disabled.
                taskRunner.publish(eventFactory.create(visitEvent));
            }

            @Override
            public void onNoLocation()
            {
                taskRunner.publish(eventFactory.create(null));
            }
        }, maxRange);
    }

    private LocationRequestManager(RequestManagerBuilder builder)
    {

        this.taskRunner = builder.taskRunner;
        this.locationNotifier = builder.locationNotifier;
        this.clock = builder.clock;
        this.visitSource = builder.visitSource;
        // A default TimerFactory is used when none is given; the other builder fields have no
        // defaults.
        this.timerFactory = builder.timerFactory != null ? builder.timerFactory : new TimerFactory();

        pendingRequests = new ArrayList<>();

        locationListener = new EventSubscription<>(
                LocationModules.EVENTS_PRODUCER_MODULE,
                TAG,
                new EventHandler<VisitReadyEvent>()
                {
                    @Override
                    public void handle(VisitReadyEvent event)
                    {
                        onLocationUpdate(event.getVisitEvent());
                    }
                });
    }

    /**
     * Request the current location. The locationCallback will be called asap with the location
     * found, or null if no location available.
     *
     * @param reason,         description of the reason for which the location was requested.
     * @param locationCallback to receive location.
     * @param maxRange,       in ms, considering the current timestamp as reference, during which a location
     *                        is still valid.
     */
    @Override
    public void requestLocation(final String reason, final LocationCallback locationCallback,
                                final long maxRange)
    {

        // The request time is read inside the scheduled task, so it reflects when the task runs
        // rather than when requestLocation was called.
        taskRunner.schedule(TAG, LocationModules.LOCATION_MODULE, new Runnable()
        {
            @Override
            public void run()
            {
                final PendingRequest pending = new PendingRequest(locationCallback, maxRange, clock.getCurrentTimeMillis());
                // Example: a request at 10,000 with range 5,000 is answered from a visit stamped
                // 6,000 (difference 4,000), but is queued if the visit is stamped 4,000
                // (difference 6,000).
                if (isWithinRange(pending, bestLocation))
                {
                    TaskRunner.builder()
                            .setExecutor(ThreadPools.getBackgroundPool())
                            .step(new RunnableProcessor()
                            {
                                @Override
                                public void execute()
                                {
                                    LocationCallback callback = pending.getCallback();
                                    if (callback != null)
                                    {
                                        callback.onLocation(bestLocation);
                                    }
                                }
                            })
                            .start();
                }
                else
                {

                    // With the timeout disabled the request is never queued; it gets onNoLocation
                    // straight away.
                    if (getTimeout() <= 0)
                    {
                            //timeout disabled, returning locationCallback asap
                        TaskRunner.builder()
                                .setExecutor(ThreadPools.getBackgroundPool())
                                .step(new RunnableProcessor()
                                {
                                    @Override
                                    public void execute()
                                    {
                                        LocationCallback callback = pending.getCallback();
                                        if (callback != null)
                                        {
                                            callback.onNoLocation();
                                        }
                                    }
                                })
                                .start();
                    }
                    else
                    {
                        // startTimer does nothing while a timer is already scheduled, so a later
                        // request waits only for the time left on the first request's timer.
                        pendingRequests.add(pending);
                        startTimer(reason);
                    }
                }
            }
        });
    }

    private boolean isWithinRange(PendingRequest pending, Visit visitEvent)
    {
        if (visitEvent != null && pending != null)
        {
            // Uses the absolute difference, so a visit stamped after the request time also counts
            // when it is within range.
            long diff = Math.abs(pending.getTimestamp() - visitEvent.getEventTimestamp());
            return diff <= pending.getRange();
        }
        return false;
    }

    private void startTimer(String reason)
    {
        if (!scheduled)
        {
            final TimerCallback timerCallback = new TimerCallback()
            {
                @Override
                public void onTimeout()
                {
                    LocationRequestManager.this.onTimeout();
                }
            };
            // The timer is built from what the bus returns for this tag and started with the
            // configured timeout. The notifier is then told which reason started it.
            timer = timerFactory.create(taskRunner.get(TAG),
                    timerCallback);
            timer.start(getTimeout());
            scheduled = true;
            locationNotifier.notifyTimerStarted(reason);
        }

    }

    private void onLocationUpdate(Visit visitEvent)
    {
        // Departure visits are ignored entirely: they neither update bestLocation nor cancel the
        // timer or flush the queue.
        if (!"departure".equals(visitEvent.getEventType()))
        {
            if (timer != null) {
                timer.cancel();
            }
            if (bestLocation == null)
            {
                bestLocation = visitEvent;
            }
            else
            {
                // Keeps whichever visit has the later event timestamp; on a tie, the new visit
                // wins.
                bestLocation = visitEvent.getEventTimestamp() < bestLocation.getEventTimestamp()
                        ? bestLocation : visitEvent;

            }
            for (final PendingRequest pending : pendingRequests)
            {
                TaskRunner.builder()
                        .setExecutor(ThreadPools.getBackgroundPool())
                        .step(new RunnableProcessor()
                {
                    @Override
                    public void execute()
                    {
                        LocationCallback cb = pending.getCallback();
                        if (cb != null)
                        {
                            // bestLocation is read when the background task runs, so a visit
                            // arriving in between is the one delivered.
                            cb.onLocation(bestLocation);
                        }
                    }
                }).start();
            }
            pendingRequests.clear();
            // Clearing the flag lets the next queued request start a new timer.
            scheduled = false;
        }
    }

    /**
     * The bus, notifier, clock and visit source are used without null checks, so each must be set;
     * the timer factory may be left unset.
     */
    public static class RequestManagerBuilder
    {

        private EventBus taskRunner;
        private LocationNotifier locationNotifier;
        private TimeSource clock;
        private LocationComponentsProvider visitSource;
        private TimerFactory timerFactory;

        public RequestManagerBuilder()
        {

        }

        public RequestManagerBuilder setTaskRunner(EventBus taskRunner)
        {
            this.taskRunner = taskRunner;
            return this;
        }

        public RequestManagerBuilder setLocationNotifier(LocationNotifier locationNotifier)
        {
            this.locationNotifier = locationNotifier;
            return this;
        }

        public RequestManagerBuilder setClock(TimeSource clock)
        {
            this.clock = clock;
            return this;
        }

        public RequestManagerBuilder setVisitSource(LocationComponentsProvider visitSource)
        {
            this.visitSource = visitSource;
            return this;
        }

        public RequestManagerBuilder setTimerFactory(TimerFactory timerFactory) {
            this.timerFactory = timerFactory;
            return this;
        }

        public LocationRequestManager build()
        {
            return new LocationRequestManager(this);
        }
    }
}
