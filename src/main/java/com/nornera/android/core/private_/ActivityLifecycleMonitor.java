/*
 * Relays Android activity lifecycle callbacks to registered listeners on one dedicated worker
 * thread. Each framework callback wraps the activity and a numeric type in an event. The types run
 * from 0 for created to 6 for destroyed. It then posts a task that records the event in a bounded
 * history and calls the matching method on every listener. register must run before any callbacks
 * arrive, since it starts the worker and attaches the shared instance to the Application. The
 * monitor's own code touches the listener list and history only inside tasks posted to the worker,
 * and addListener can replay the stored history to a newcomer.
 */
package com.nornera.android.core.private_;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.WorkerThread;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Lifecycle monitor for activities inside an application. Any component trying to register itself
 * in order to receive lifecycle events can use {@link #addListener(LifecycleListener, boolean)}.
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks
{
    /**
     * Mandatory interface to be implemented by any component in order to receive lifecycle events.
     */
    public interface LifecycleListener
    {
        void onCreated(final ActivityLifecycleEvent event);

        void onStarted(final ActivityLifecycleEvent event);

        void onResumed(final ActivityLifecycleEvent event);

        void onPaused(final ActivityLifecycleEvent event);

        void onStopped(final ActivityLifecycleEvent event);

        void onSaveInstanceState(final ActivityLifecycleEvent event);

        void onDestroyed(final ActivityLifecycleEvent event);
    }

    /**
     * Upper bound on stored events; once it is reached, each new event evicts the oldest, so the
     * eleventh event drops the first.
     */
    private static final int MAX_HISTORY_SIZE = 10;

    private static final String TAG = Logger.getTag(ActivityLifecycleMonitor.class);
    /**
     * Process-wide singleton, filled lazily by getInstance; register attaches whatever instance
     * this holds to the Application.
     */
    public static AtomicReference<ActivityLifecycleMonitor> instance = new AtomicReference<>();

    /**
     * Set by the first register call so that later calls neither restart the worker nor attach the
     * callbacks a second time.
     */
    private final AtomicBoolean registered = new AtomicBoolean(false);

    /**
     * Listeners are notified in insertion order; the monitor reads and changes this list only
     * inside tasks posted to the worker.
     */
    public List<LifecycleListener> listeners = new ArrayList<>();
    /**
     * Holds the most recent events, oldest first, in the order dispatchHistory replays them.
     */
    private final Queue<ActivityLifecycleEvent> history;

    /**
     * Runs every dispatch, history update and listener change; it is started only in register.
     */
    private final WorkerThread thread;

    private ActivityLifecycleMonitor()
    {
        // An error escaping a task on the worker reaches this handler, which only logs its
        // message.
        Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Logger.logError(TAG, "ApplicationLifecycleMonitor not working. Error: " + e.getLocalizedMessage());
            }
        };
        thread = new WorkerThread("LifecycleThread", exceptionHandler);
        history = new LinkedList<>();
    }

    public WorkerThread getThread() {
        return thread;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // The event is built on the calling thread, so it captures the activity at callback time;
        // type 0 is what dispatchHistory maps back to onCreated.
        final ActivityLifecycleEvent event = new ActivityLifecycleEvent(activity, 0);
        thread.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Recording comes before the listener loop, so the event stays in history even if
                // a listener call fails.
                addToHistory(event);
                for (LifecycleListener listener : listeners)
                {
                    listener.onCreated(event);
                }
            }
        });
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        // Type 6 maps back to onDestroyed during replay.
        final ActivityLifecycleEvent event = new ActivityLifecycleEvent(activity, 6);
        thread.post(new Runnable()
        {
            @Override
            public void run()
            {
                addToHistory(event);
                for (LifecycleListener listener : listeners)
                {
                    listener.onDestroyed(event);
                }
            }
        });
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        // Type 3 maps back to onPaused during replay.
        final ActivityLifecycleEvent event = new ActivityLifecycleEvent(activity, 3);
        thread.post(new Runnable()
        {
            @Override
            public void run()
            {
                addToHistory(event);
                for (LifecycleListener listener : listeners)
                {
                    listener.onPaused(event);
                }
            }
        });
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        // Type 2 maps back to onResumed during replay.
        final ActivityLifecycleEvent event = new ActivityLifecycleEvent(activity, 2);
        thread.post(new Runnable()
        {
            @Override
            public void run()
            {
                addToHistory(event);
                for (LifecycleListener listener : listeners)
                {
                    listener.onResumed(event);
                }

            }
        });
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        // Type 5 maps back to onSaveInstanceState; outState is not passed on, so listeners cannot
        // write into the saved state.
        final ActivityLifecycleEvent event = new ActivityLifecycleEvent(activity, 5);
        thread.post(new Runnable()
        {
            @Override
            public void run()
            {
                addToHistory(event);
                for (LifecycleListener listener : listeners)
                {
                    listener.onSaveInstanceState(event);
                }
            }
        });
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        // Type 1 maps back to onStarted during replay.
        final ActivityLifecycleEvent event = new ActivityLifecycleEvent(activity, 1);
        thread.post(new Runnable()
        {
            @Override
            public void run()
            {
                addToHistory(event);
                for (LifecycleListener listener : listeners)
                {
                    listener.onStarted(event);
                }
            }
        });
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        // Type 4 maps back to onStopped during replay.
        final ActivityLifecycleEvent event = new ActivityLifecycleEvent(activity, 4);
        thread.post(new Runnable()
        {
            @Override
            public void run()
            {
                addToHistory(event);
                for (LifecycleListener listener : listeners)
                {
                    listener.onStopped(event);
                }
            }
        });
    }

    /**
     * Replays the stored events to one listener, oldest first, calling the method that matches
     * each event's numeric type. A type outside 0 to 6 matches no case and is skipped. It is
     * called only from the addListener task, on the worker.
     */
    private void dispatchHistory(LifecycleListener listener)
    {
        for (ActivityLifecycleEvent event : history)
        {
            switch ((event.getType()))
            {
                case 0:
                    listener.onCreated(event);
                    break;
                case 1:
                    listener.onStarted(event);
                    break;
                case 2:
                    listener.onResumed(event);
                    break;
                case 3:
                    listener.onPaused(event);
                    break;
                case 4:
                    listener.onStopped(event);
                    break;
                case 5:
                    listener.onSaveInstanceState(event);
                    break;
                case 6:
                    listener.onDestroyed(event);
                    break;
            }
        }
    }

    public static ActivityLifecycleMonitor getInstance()
    {
        ActivityLifecycleMonitor monitor = instance.get();
        if (monitor == null)
        {
            // If two threads both see null, each builds a monitor, but compareAndSet keeps only
            // the first; both then return the stored one.
            instance.compareAndSet(null, new ActivityLifecycleMonitor());
            return instance.get();
        }
        return monitor;
    }

    public void register(Context context)
    {
        // Only the first caller proceeds. Any later call returns at once, even if the first
        // attached nothing because its context had no Application.
        if (!registered.compareAndSet(false, true))
        {
            return;
        }
        // The worker is started before the callbacks are attached, so it is running when the first
        // event task is posted.
        thread.start();
        // Callbacks are registered on the Application, so any Context, such as an Activity, can be
        // passed.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof Application)
        {
            Application app = (Application)applicationContext;
            // Registers the shared instance rather than this object.
            app.registerActivityLifecycleCallbacks(instance.get());
        }
    }

    /**
     * Posts the registration to the worker, where a null listener is ignored. With dispatchHistory
     * true, the stored events are replayed before the listener joins the list, in the same task.
     * So a live event dispatched by a later task reaches it only after the replay.
     */
    public void addListener(final LifecycleListener listener, final boolean dispatchHistory)
    {
        thread.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    if (dispatchHistory)
                    {
                        dispatchHistory(listener);
                    }
                    listeners.add(listener);
                }
            }
        });
    }

    /**
     * Removal runs on the worker like every other list change. Removing an absent or null listener
     * leaves the list unchanged, and a listener added twice loses only its first entry.
     */
    public void removeListener(final LifecycleListener listener)
    {
        thread.post(new Runnable()
        {
            @Override
            public void run()
            {
                listeners.remove(listener);
            }
        });
    }

    private void addToHistory(ActivityLifecycleEvent event)
    {
        // Evicting the head before appending keeps the size at most MAX_HISTORY_SIZE.
        if (history.size() >= MAX_HISTORY_SIZE)
        {
            history.poll();
        }
        history.offer(event);
    }
}
