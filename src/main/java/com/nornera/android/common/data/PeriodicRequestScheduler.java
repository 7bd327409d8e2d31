/*
 * Keeps a recurring update request running and reports each due update to an UpdateListener.
 * performUpdate stores the current PeriodicRequestSettings in RequestRegistry and asks the
 * RequestScheduler to run a periodic task; when opportunistic updates are on or scheduling fails,
 * it also runs an in-process IntervalTimer. Task firings come back as CustomActionEvents once
 * subscribe() has been called, and timer ticks come back directly; both reach onTimestampUpdated,
 * which records the time, starts a timeout and notifies the listener. Failures reported to onEvent
 * flag the registry and schedule retries with growing backoff, and resetState undoes that. Most
 * state changes run as Runnables posted to eventStream under className and module.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.common.core.SdkModule;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ApiException;
import com.nornera.android.core.private_.IntervalTimer;
import com.nornera.android.core.private_.IntervalTimerFactory;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.private_.TimerListener;
import com.nornera.android.core.private_.UrlException;
import com.nornera.android.core.util.CancelableTimer;
import com.nornera.android.core.util.TimerCallback;
import com.nornera.android.core.util.TimerFactory;
import com.nornera.android.core.util.Validator;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

/**
 * @suppress
 */
public class PeriodicRequestScheduler
{

    //region Constants

    private static final String LOG_TAG = Logger.getTag(PeriodicRequestScheduler.class);

    /**
     * The backoff step for each retry.
     * Example: backoff time <code>BACKOFF_STEP_MILLIS*numberOfRetries</code>
     */
    static final long BACKOFF_STEP_MILLIS = TimeUnit.MINUTES.toMillis(30);

    /**
     * After each listener notification, startTimeout waits this long (10 000 ms) and then passes a
     * TimeoutEvent to onEvent, which flags the last update as failed unless cancelTimeout has
     * stopped the timer first.
     */
    static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10);

    //endregion

    //region Properties

    private final EventBus eventStream;
    private final RequestRegistry registry;
    private final String requestId;
    private final SdkModule module;
    private final String className;
    private final IntervalTimerFactory taskFactory;
    private final TimerFactory timerFactory;
    private final RequestScheduler requestScheduler;
    private final TimeSource timeProvider;
    private final PeriodicRequestSettings settings;
    private final PermissionProvider permissionsHelper;
    /**
     * The in-process interval timer; it stays null unless opportunistic updates are enabled or the
     * periodic task could not be scheduled.
     */
    private IntervalTimer currentTask;
    /**
     * Timer started by startTimeout, kept so that cancelTimeout can stop it.
     */
    private CancelableTimer pendingTimeout;
    /**
     * Set by startTimeout and cleared by cancelTimeout; while it is true, no further listener
     * notification or timeout is started, so at most one notification waits for an outcome.
     */
    boolean retryScheduled;
    /**
     * Receives onUpdated; when null, updates are still recorded but nobody is told and no timeout
     * starts.
     */
    UpdateListener listener;

    /**
     * Added to the event stream by subscribe() and removed by reload(); routes each
     * CustomActionEvent's action to handleAction.
     */
    EventSubscription<CustomActionEvent> settingsSubscriber;

    //endregion

    //region Class


    public static class Builder
    {
        private Context context;
        private EventBus eventStream;
        private RequestRegistry registry;
        private String requestId;
        private String className;
        private SdkModule module;
        private IntervalTimerFactory taskFactory;
        private TimerFactory timerFactory;
        private RequestScheduler requestScheduler;
        private TimeSource timeProvider;
        private PeriodicRequestSettings settings;
        private PermissionProvider permissionsHelper;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setId(String id)
        {
            this.requestId = id;
            return this;
        }

        public Builder setEventStream(EventBus eventStream)
        {
            this.eventStream = eventStream;
            return this;
        }

        public Builder setRegistry(RequestRegistry registry)
        {
            this.registry = registry;
            return this;
        }

        public Builder setClassName(String className)
        {
            this.className = className;
            return this;
        }

        public Builder setModule(SdkModule module)
        {
            this.module = module;
            return this;
        }

        public Builder setTaskFactory(IntervalTimerFactory taskFactory)
        {
            this.taskFactory = taskFactory;
            return this;
        }

        public Builder setTimerFactory(TimerFactory timerFactory)
        {
            this.timerFactory = timerFactory;
            return this;
        }

        public Builder setRequestScheduler(RequestScheduler requestScheduler)
        {
            this.requestScheduler = requestScheduler;
            return this;
        }

        public Builder setTimeProvider(TimeSource timeProvider)
        {
            this.timeProvider = timeProvider;
            return this;
        }

        public Builder setSettings(PeriodicRequestSettings settings)
        {
            this.settings = settings;
            return this;
        }

        public Builder setPermissionsHelper(PermissionProvider permissionsHelper)
        {
            this.permissionsHelper = permissionsHelper;
            return this;
        }

        /**
         * Every collaborator is checked except the two factories, which the constructor replaces
         * with defaults when they are left unset.
         */
        public PeriodicRequestScheduler build()
        {
            Validator.notNull(context, "Context");
            Validator.notNull(eventStream, "Event Stream");
            Validator.notNull(requestId, "Id");
            Validator.notNull(registry, "Request Registry");
            Validator.notNull(className, "Class Name");
            Validator.notNull(module, "Module");
            Validator.notNull(requestScheduler, "Request Scheduler");
            Validator.notNull(timeProvider, "Time Provider");
            Validator.notNull(settings, "Request Settings");
            Validator.notNull(permissionsHelper, "Permissions Helper");
            return new PeriodicRequestScheduler(this);
        }
    }

    //endregion

    //region Constructors

    private PeriodicRequestScheduler(Builder builder)
    {
        // The context goes into AppContext, the same place RequestRegistry reads it back from.
        AppContext.setContext(builder.context);
        this.eventStream = builder.eventStream;
        this.registry = builder.registry;
        this.requestId = builder.requestId;
        this.module = builder.module;
        this.className = builder.className;
        this.taskFactory = builder.taskFactory != null ? builder.taskFactory : new IntervalTimerFactory();
        this.timerFactory = builder.timerFactory != null ? builder.timerFactory : new TimerFactory();
        this.requestScheduler = builder.requestScheduler;
        this.timeProvider = builder.timeProvider;
        permissionsHelper = builder.permissionsHelper;
        this.settings = builder.settings;
        // Built here but registered only when subscribe() runs.
        settingsSubscriber = new EventSubscription<>(
                builder.module,
                builder.className,
                new EventHandler<CustomActionEvent>()
                {
                    @Override
                    public void handle(CustomActionEvent event)
                    {
                        handleAction(event.getAction());
                    }
                });
        retryScheduled = false;
    }

    //endregion

    //region Private methods

    private IntervalTimer createTask()
    {
        // The timer counts from the last recorded update and uses the backoff interval if the last
        // update failed. Ticks are posted onto eventStream and pass false, so the stored retry
        // count survives in-process updates; timer errors are dropped.
        return taskFactory.create(registry.getLastUpdateTimestamp(), getPeriod(), new TimerListener()
        {
            @Override
            public void onTick(final long timestamp)
            {
                eventStream.schedule(className, module, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onTimestampUpdated(timestamp, false);
                    }
                });
            }

            @Override
            public void onError(Throwable e)
            {
                // Nothing to do here...
            }
        });
    }

    private long getPeriod()
    {
        // After a failure the timer runs at the backoff interval; resetState clears the flag and
        // restores the normal period.
        return registry.isLastUpdateFailed() ? settings.getBackoffTime() : settings.getPeriod();
    }

    private long randomizedDelay()
    {
        SecureRandom rand = new SecureRandom();
        // Yields period plus a random value in [0, periodFlex); for period 3600000 and flex
        // 600000, the result lies between 3600000 and 4199999. nextInt needs a positive bound, so
        // periodFlex must be above zero.
        return settings.getPeriod() + rand.nextInt((int) settings.getPeriodFlex());
    }

    private boolean settingsChanged()
    {
        // A null result means nothing is stored yet, or the stored copy was unreadable and
        // removed; both count as a change, so the task gets rescheduled.
        PeriodicRequestSettings storedSettings = registry.getSettings();
        if (storedSettings == null)
        {
            return true;
        }
        return !storedSettings.equals(settings);
    }

    private void cancelTimeout()
    {
        if (pendingTimeout != null)
        {
            pendingTimeout.cancel();
        }
        // Cleared even when no timer exists, which lets listener notifications happen again.
        retryScheduled = false;
    }

    //endregion

    //region Public methods

    public void subscribe()
    {
        // Without this call, periodic and retry task actions never reach handleAction.
        eventStream.subscribe(CustomActionEvent.class, settingsSubscriber);
    }

    public void reload()
    {
        eventStream.schedule(className, module, new Runnable()
        {
            @Override
            public void run()
            {
                // The timer is rebuilt so that it picks up the current period and last timestamp,
                // but it is not started here; the next performUpdate starts it.
                if (currentTask != null)
                {
                    currentTask.cancel();
                    currentTask = createTask();
                }
                // Cancels the periodic and retry tasks under the current settings' ids and stops
                // action delivery; a later subscribe() and performUpdate are needed to resume.
                saveSettingsAndHooks(settings);
                eventStream.unsubscribe(CustomActionEvent.class, settingsSubscriber);
                cancelTimeout();
            }
        });
    }

    public void resetState()
    {
        eventStream.schedule(className, module, new Runnable()
        {
            @Override
            public void run()
            {
                // Clears the failure flag, puts the in-process timer back on the normal period,
                // cancels any pending retry task and zeroes the retry count, undoing what onEvent
                // sets up after a failure.
                registry.setLastUpdateFailed(false);

                if (currentTask != null)
                {
                    currentTask.setInterval(settings.getPeriod());
                }

                requestScheduler.cancel(settings.getRetryTaskId());
                registry.resetRetries();
                cancelTimeout();
            }
        });
    }

    void startTimeout()
    {
        retryScheduled = true;
        // The timer is created against whatever eventStream returns for className; when it fires,
        // it passes a TimeoutEvent to onEvent, which flags the update as failed.
        pendingTimeout = timerFactory.create(eventStream.get(className), new TimerCallback()
        {
            @Override
            public void onTimeout()
            {
                onEvent(new TimeoutEvent());
            }
        });
        pendingTimeout.start(TIMEOUT_MILLIS);
    }

    public void setListener(UpdateListener listener)
    {
        this.listener = listener;
    }

    public void clearListener()
    {
        this.listener = null;
    }

    /**
     * The periodic task is rescheduled only when it is missing or the settings changed, so
     * repeated calls with the same settings only restart the in-process timer. reset asks for an
     * immediate notification when no update has ever been recorded.
     */
    public void performUpdate(final boolean reset)
    {
        eventStream.schedule(className, module, new Runnable()
        {
            @Override
            public void run()
            {
                if (settings.isOpportunisticUpdatesEnabled() && currentTask == null)
                {
                    // On a first run without reset, the current time is stored so that the
                    // interval timer's first tick falls one period from now rather than counting
                    // from 0.
                    if (registry.getLastUpdateTimestamp() == 0 && !reset)
                    {
                        registry.setLastUpdateTimestamp(timeProvider.getElapsedRealtime());
                    }
                    currentTask = createTask();
                }

                // Compares against the copy saved by the previous call; a stored copy with
                // different ids also triggers this branch.
                if (!requestScheduler.isScheduled(settings.getPeriodicTaskId()) || settingsChanged())
                {
                    // Tasks registered under the previously stored ids are cancelled before the
                    // new settings overwrite them; otherwise a task with an old id would keep
                    // running.
                    saveSettingsAndHooks(registry.getSettings());
                    registry.saveSettings(settings);
                    PeriodicRequestTask periodicTask = PeriodicRequestTask.builder()
                            .setTaskId(settings.getPeriodicTaskId())
                            .setAction(settings.getPeriodicTaskAction())
                            .setDescription(settings.getPeriodicTaskDescription())
                            .setPeriod(randomizedDelay())
                            .setFlex(settings.getPeriodFlex())
                            .setPersistent(permissionsHelper.hasBootCompletedPermission())
                            .build();

                    boolean scheduled = requestScheduler.schedule(periodicTask);
                    // On a first run with reset, a successful schedule is followed at once by an
                    // update notification, unless a notification is already waiting on its
                    // timeout.
                    if (scheduled && reset)
                    {
                        if (registry.getLastUpdateTimestamp() == 0)
                        {
                            registry.setLastUpdateTimestamp(timeProvider.getElapsedRealtime());
                            if (listener != null && !retryScheduled)
                            {
                                startTimeout();
                                listener.onUpdated();
                            }
                        }
                    } else if (!scheduled && currentTask == null)
                    {
                        // Without a scheduled periodic task, the in-process timer becomes the only
                        // source of updates, even when opportunistic updates are disabled.
                        currentTask = createTask();
                    }
                }
                if (currentTask != null)
                {
                    // Runs on every call, including calls that changed nothing else.
                    currentTask.start();
                }
            }
        });
    }

    /**
     * Every reported ApiException, including a TimeoutEvent, flags the last update as failed; only
     * a UrlException goes on to retry handling. The pending timeout is cleared on every path.
     */
    public void onEvent(final ApiException event)
    {
        eventStream.schedule(className, module, new Runnable()
        {
            @Override
            public void run()
            {
                registry.setLastUpdateFailed(true);
                if (event instanceof UrlException)
                {
                    // With a retry already pending, neither the retry count nor the timer interval
                    // changes.
                    if (requestScheduler.isScheduled(settings.getRetryTaskId()))
                    {
                        // A retry is already scheduled
                        cancelTimeout();
                        return;
                    }
                    int currentRetry = registry.getRetries();
                    // Retries are scheduled while the stored count is below the limit. With
                    // maxRetries 3, counts 0, 1 and 2 get backoffs of 0, 30 and 60 minutes, and a
                    // fourth failure schedules nothing.
                    if (currentRetry < settings.getMaxRetries())
                    {
                        RetryTask retryTask = RetryTask.builder()
                                .setTaskId(settings.getRetryTaskId())
                                .setAction(settings.getRetryTaskAction())
                                .setDescription(settings.getRetryTaskDescription())
                                .setBackoff(backoffDelay(currentRetry))
                                .setPersistent(permissionsHelper.hasBootCompletedPermission())
                                .build();
                        boolean scheduled = requestScheduler.scheduleRetry(retryTask);
                        if (scheduled)
                        {
                            // The count grows only when the scheduler accepted the retry, so a
                            // rejected retry is tried again on the next failure.
                            registry.setRetries(currentRetry + 1);
                        }
                    }
                    if (currentTask != null)
                    {
                        // The timer slows to the backoff interval even after the retry limit has
                        // been reached.
                        currentTask.setInterval(settings.getBackoffTime());
                    }
                }
                cancelTimeout();
            }
        });
    }

    /**
     * A periodic firing resets the retry count; a retry firing keeps it, so the backoff keeps
     * growing; any other action is ignored. Unlike the public methods, this runs directly in the
     * event handler rather than being posted.
     */
    private void handleAction(String action)
    {
        boolean isPeriodicTask = action.equals(settings.getPeriodicTaskAction());
        if (isPeriodicTask || action.equals(settings.getRetryTaskAction()))
        {
            this.onTimestampUpdated(timeProvider.getElapsedRealtime(), isPeriodicTask);
        }
    }

    private long backoffDelay(int currentRetry)
    {
        // Linear backoff: retry index 2 gives 2 × 1 800 000 = 3 600 000 ms.
        return currentRetry * BACKOFF_STEP_MILLIS;
    }

    private void saveSettingsAndHooks(PeriodicRequestSettings registrySettings)
    {
        // Null on a first run, when no settings have been stored yet; nothing is cancelled then.
        if (registrySettings != null)
        {
            requestScheduler.cancel(registrySettings.getPeriodicTaskId());
            requestScheduler.cancel(registrySettings.getRetryTaskId());
        }
    }

    /**
     * Both timer ticks and scheduler actions end up here.
     */
    private void onTimestampUpdated(long timestamp, boolean resetRetries)
    {
        registry.setLastUpdateTimestamp(timestamp);
        if (resetRetries)
        {
            registry.resetRetries();
        }
        // Notifies only when no earlier notification is still waiting; the timeout is armed before
        // the listener runs.
        if (listener != null && !retryScheduled)
        {
            startTimeout();
            listener.onUpdated();
        }
    }

    //endregion
}
