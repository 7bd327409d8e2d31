/*
 * Runs a service's lifecycle from bus requests: cancel() subscribes five listeners for start,
 * stop, release, resume and complete, and unregister() removes them. Each listener hands its work
 * to the dispatcher's scheduler under this service's name and the location module, rather than
 * doing it inside the bus callback. The int state field moves between the constants below and
 * gates the dispatch helpers, which drop outgoing events once the service is suspended or
 * completed. Subclasses plug in through reset, onStop and onRelease, and optionally onResume and
 * onComplete.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.EventSubscription;
import com.nornera.android.common.data.Subscriber;
import com.nornera.android.common.data.UncaughtExceptionEvent;
import com.nornera.android.location.core.LocationModules;

import java.util.Collection;

/**
 * Base structure for a service driven by lifecycle requests received through the event bus
 */
public abstract class BaseLocationService implements Thread.UncaughtExceptionHandler
{
    /**
     * Bus used both to receive lifecycle requests and to publish this service's events and
     * scheduled work.
     */
    protected EventBus dispatcher;

    /**
     * Lifecycle states: cancel() sets INITIALIZING, start sets RUNNING, stop sets SUSPENDED,
     * unregister sets DISABLED and complete sets COMPLETED; IDLE holds only until cancel() runs.
     */
    public static final int IDLE = 0;
    public static final int INITIALIZING = 1;
    public static final int RUNNING = 2;
    public static final int SUSPENDED = 3;
    public static final int DISABLED = 4;
    public static final int COMPLETED = 5;

    /**
     * Public and unsynchronized; written by the scheduled runnables and read by the dispatch
     * guards and state queries.
     */
    public int state;

    /**
     * Kept in fields so that unregister() can unsubscribe the same instances that cancel()
     * subscribed.
     */
    protected ServiceLocationListener<StartRequest> startRequestListener;
    protected ServiceLocationListener<StopRequest> stopRequestListener;
    private ServiceLocationListener<ReleaseEvent> releaseListener;
    private ServiceLocationListener<ResumeEvent> resumeListener;
    protected ServiceLocationListener<CompleteRequest> completeListener;

    public BaseLocationService(final EventBus dispatcher)
    {
        this.dispatcher = dispatcher;
        this.state = IDLE;

        // The state becomes RUNNING before reset() runs, so dispatch and runIfRunning calls made
        // from reset() go through; StartedEvent follows once reset() returns.
        startRequestListener = new ServiceLocationListener<>(new ServiceEventListener(this)
        {
            public void handleStartRequest(StartRequest startRequest)
            {
                dispatcher.schedule(getServiceName(), LocationModules.LOCATION_MODULE, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        state = RUNNING;
                        reset();
                        dispatcher.publish(new StartedEvent());
                    }
                });
            }

            @Override
            public void onResult(BusEvent event)
            {
                // cancel() registers this listener for StartRequest, which is what this cast
                // relies on.
                handleStartRequest((StartRequest) event);
            }
        });

        stopRequestListener = new ServiceLocationListener<>(new ServiceEventListener(this)
        {
            public void handleStopRequest(StopRequest stopRequest)
            {
                dispatcher.schedule(getServiceName(), LocationModules.LOCATION_MODULE, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // onStop() runs before the state changes, so events it dispatches are not
                        // yet suppressed; SUSPENDED is set afterwards and overwrites any state
                        // onStop() set.
                        onStop();
                        state = SUSPENDED;
                    }
                });
            }

            @Override
            public void onResult(BusEvent event)
            {
                handleStopRequest((StopRequest) event);
            }
        });

        releaseListener = new ServiceLocationListener<>(new ServiceEventListener(this)
        {
            public void handleReleaseEvent(ReleaseEvent releaseEvent)
            {
                dispatcher.schedule(getServiceName(), LocationModules.LOCATION_MODULE, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Release changes no state and only forwards to the subclass hook.
                        onRelease();
                    }
                });
            }

            @Override
            public void onResult(BusEvent event)
            {
                handleReleaseEvent((ReleaseEvent) event);
            }
        });

        resumeListener = new ServiceLocationListener<>(new ServiceEventListener(this)
        {
            public void handleResumeEvent(ResumeEvent resumeEvent)
            {
                dispatcher.schedule(getServiceName(), LocationModules.LOCATION_MODULE, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Resume calls the hook without touching state, so a suspended service
                        // stays SUSPENDED unless onResume() changes it.
                        onResume();
                    }
                });
            }

            @Override
            public void onResult(BusEvent event)
            {
                handleResumeEvent((ResumeEvent) event);
            }
        });

        completeListener = new ServiceLocationListener<>(new ServiceEventListener(this)
        {
            public void handleCompleteRequest(CompleteRequest completeRequest)
            {
                dispatcher.schedule(getServiceName(), LocationModules.LOCATION_MODULE, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // COMPLETED is set before onComplete(), so dispatch calls inside
                        // onComplete() are dropped; CompletedEvent uses publish directly and is
                        // sent regardless.
                        state = COMPLETED;
                        onComplete();
                        dispatcher.publish(new CompletedEvent());
                    }
                });
            }

            @Override
            public void onResult(BusEvent event)
            {
                handleCompleteRequest((CompleteRequest) event);
            }
        });
    }

    private boolean isCompleted()
    {
        return state == COMPLETED;
    }

    /**
     * Drops the event while SUSPENDED or COMPLETED; in IDLE, INITIALIZING, RUNNING or DISABLED it
     * is published.
     */
    protected void dispatch(BusEvent event)
    {
        if (!isCompleted() && !isSuspended())
        {
            dispatcher.publish(event);
        }
    }

    /**
     * Same guard, but delivers only to the given subscriptions.
     */
    protected void dispatch(BusEvent event, Collection<? extends EventSubscription> listeners)
    {
        if (!isCompleted() && !isSuspended())
        {
            dispatcher.publishTo(event, listeners);
        }
    }

    /**
     * Same guard, applied to registering a handler with the given subscriptions.
     */
    protected void dispatch(Subscriber handler, Collection<? extends EventSubscription> listeners)
    {
        if (!isCompleted() && !isSuspended())
        {
            dispatcher.register(handler, listeners);
        }
    }

    /**
     * Subscribes the service to its lifecycle requests and marks it as initializing
     */
    public void cancel()
    {
        // Must run before any lifecycle request can reach this service, since these subscriptions
        // are what route the requests here.
        dispatcher.subscribe(StartRequest.class, startRequestListener);
        dispatcher.subscribe(StopRequest.class, stopRequestListener);
        dispatcher.subscribe(ReleaseEvent.class, releaseListener);
        dispatcher.subscribe(ResumeEvent.class, resumeListener);
        dispatcher.subscribe(CompleteRequest.class, completeListener);
        // INITIALIZING already counts as running for isRunning().
        state = INITIALIZING;
    }

    /**
     * Empty by default; subclasses override it to react to a ResumeEvent.
     */
    public void onResume()
    {
    }

    /**
     * Called when the receiver is started
     */
    public abstract void reset();

    /**
     * Called when the receiver is stopped
     */
    public abstract void onStop();

    /**
     * Called when the receiver is released
     */
    public abstract void onRelease();

    /**
     * Called when the receiver is completed
     */
    public void onComplete()
    {
    }

    /**
     * Queues the work on the same scheduler lane as the lifecycle handlers, keyed by service name
     * and module.
     */
    protected void runOnService(Runnable runnable)
    {
        dispatcher.schedule(getServiceName(), LocationModules.LOCATION_MODULE, runnable);
    }

    public void runIfRunning(final Runnable runnable)
    {
        dispatcher.schedule(getServiceName(), LocationModules.LOCATION_MODULE, new Runnable()
        {
            @Override
            public void run()
            {
                // The check happens when the queued runnable executes, not when it is queued, so
                // the state at execution time decides whether the work runs.
                if(isRunning())
                {
                    runnable.run();
                }
            }
        });
    }

    protected void runSafely(Runnable runnable)
    {
        try
        {
            runnable.run();
        }
        catch (Throwable throwable)
        {
            // Any Throwable, Errors included, becomes an UncaughtExceptionEvent; the dispatch
            // guard drops it while suspended or completed.
            dispatch(new UncaughtExceptionEvent(Thread.currentThread(), throwable, LocationModules.LOCATION_MODULE));
        }
    }

    /**
     * Returns whether the service is running
     *
     * @return true if the service is initializing, running or completed
     */
    public boolean isRunning()
    {
        // COMPLETED also counts as running, so runIfRunning still executes work after completion.
        return state == RUNNING || state == INITIALIZING || state == COMPLETED;
    }

    protected boolean isStarting()
    {
        return state == INITIALIZING;
    }

    public boolean isSuspended()
    {
        return state == SUSPENDED;
    }

    /**
     * Undoes cancel(): state becomes DISABLED and StoppedEvent is published directly, bypassing
     * the dispatch guard.
     */
    public void unregister()
    {
        dispatcher.unsubscribe(StartRequest.class, startRequestListener);
        dispatcher.unsubscribe(StopRequest.class, stopRequestListener);
        dispatcher.unsubscribe(ReleaseEvent.class, releaseListener);
        dispatcher.unsubscribe(ResumeEvent.class, resumeListener);
        dispatcher.unsubscribe(CompleteRequest.class, completeListener);
        state = DISABLED;
        dispatcher.publish(new StoppedEvent());
    }

    /**
     * The simple class name labels the scheduled work and, through ServiceLocationListener, each
     * subscription.
     */
    public String getServiceName()
    {
        return this.getClass().getSimpleName();
    }

    /**
     * Publishes directly with no state guard, so the event goes out even when the service is
     * suspended or completed.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        dispatcher.publish(new UncaughtExceptionEvent(Thread.currentThread(), e, LocationModules.LOCATION_MODULE));
    }
}
