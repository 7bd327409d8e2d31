/*
 * Handles broadcast intents off the main thread: onReceive arms a finish timer on the receiver's
 * pending result, waits for SDK initialization, then runs one background task that dispatches on
 * the intent action. A notification-click action passes the notification carried by the intent to
 * the presenter. A second action records a scheduler-triggered event through trackEvent and then
 * stops the push controller. The timer is finished in the task's finally block and also from the
 * initialization callback's finish path, so the pending result is released on both routes.
 * Anything thrown inside the task is reported to the error reporter rather than propagated.
 */
package com.nornera.android.engagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nornera.android.common.core.SdkInitializer;
import com.nornera.android.common.core.TaskCallback;
import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.SchedulerTriggeredEvent;
import com.nornera.android.common.data.UsageStatsSource;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Processor;
import com.nornera.android.core.private_.ReceiverFinishTimer;
import com.nornera.android.core.private_.RunnableProcessor;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.util.Lookup;
import com.nornera.android.core.util.ObjectCache;
import com.nornera.android.engagement.core.EngageModules;
import com.nornera.android.engagement.private_.ComponentProvider;
import com.nornera.android.engagement.private_.NotificationClickHelper;
import com.nornera.android.engagement.private_.NotificationPresenter;

/**
 * Event received listener class.
 * Execute tasks and keep response related stuff.
 */
class EventTracker
{

    /**
     * Log tag used when the background task reports a failure.
     */
    final String tag = Logger.getTag(EventTracker.class);

    /**
     * Submits a single processor step to the shared background pool, attributed to the main engage
     * module for error handling and enablement.
     */
    static void runTask(final Processor processor)
    {
        TaskRunner.builder()
                .setExecutor(ThreadPools.getBackgroundPool())
                .step(processor)
                .setModule(EngageModules.MAIN_MODULE)
                .start();
    }

    /**
     * Prefers an instance registered in ObjectCache and falls back to a newly constructed one when
     * there is no entry.
     */
    static EventTracker getInstance()
    {
        Lookup.Entry<EventTracker> entry = ObjectCache.get(EventTracker.class);
        if (entry == null)
        {
            return new EventTracker();
        }
        else
        {
            return entry.get();
        }
    }

    void onReceive(final Context context, final Intent intent, final BroadcastReceiver
            .PendingResult result)
    {

        // Created and armed before any asynchronous work, so the timeout covers both
        // initialization and the dispatch task.
        ReceiverFinishTimer finishTimer = new ReceiverFinishTimer(context,
                EventTracker.class.getSimpleName(), result);

        finishTimer.startTimeout();

        // The application context is passed because it outlives this receiver call, while the task
        // runs later on another thread.
        SdkInitializer.initWithCallback(context.getApplicationContext(), new TaskCallback()
        {
            @Override
            public void execute()
            {
                runTask(new RunnableProcessor()
                {
                    @Override
                    public void execute()
                    {
                        // Any Throwable from dispatch is caught and reported, and the finally
                        // block still finishes the timer.
                        try
                        {
                            // Check if intent and action is not null
                            if (intent != null && intent.getAction() != null)
                            {
                                // The null check above is required because a switch on a null
                                // String throws NullPointerException.
                                String action = intent.getAction();
                                switch (action)
                                {
                                    case "com.android.nornera.ads.notification_click":
                                        NotificationPresenter presenter = ComponentProvider
                                                .getPresenter();
                                        // Clicks are handled only when a notification can be
                                        // extracted from the intent; otherwise the action is
                                        // ignored.
                                        if (NotificationClickHelper.getNotificationFromIntent(intent) != null)
                                        {
                                            presenter.handleClick(NotificationClickHelper.getNotificationFromIntent(intent));
                                        }
                                        break;

                                    case "com.nornera.android.engagement.9XH4P7RCQ1GUNZB8P4DV":
                                        // Extras may be null here; trackEvent then leaves the
                                        // timestamp-derived fields and trigger type null.
                                        trackEvent(action, intent.getExtras());
                                        ComponentProvider.getPushController().stop();
                                        break;

                                    default:
                                        // do nothing
                                }
                            }
                        } catch (Throwable e)
                        {
                            ComponentLocator.getErrorReporter().logError(tag, e, EngageModules.MAIN_MODULE);
                        }
                        finally
                        {
                            // Releases the pending result once dispatch has completed or failed.
                            finishTimer.finish();
                        }
                    }
                });

            }

            @Override
            public void finish()
            {
                // Also finishes the timer when initialization takes its finish path, which may
                // happen without the task running.
                finishTimer.finish();
            }
        });

    }

    /**
     * Builds and publishes a SchedulerTriggeredEvent from the intent extras. The containsKey check
     * matters because Bundle.getLong returns 0 for a missing key, which would turn the difference
     * into the full current time. Example: current time 10000 and original 7000 give a time
     * difference of 3000 ms; with no original timestamp both fields stay null.
     */
    final void trackEvent(String action, Bundle extras)
    {
        UsageStatsSource usageStatsSource = ComponentLocator.getUsageStatsSource();

        long timestamp = System.currentTimeMillis();

        Long originalTimestamp = null;
        if (extras != null && extras.containsKey(
                "com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP"))
        {
            originalTimestamp = extras.getLong(
                    "com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP");
        }

        Long timeDifference = null;
        if (originalTimestamp != null)
        {
            timeDifference = timestamp - originalTimestamp;
        }

        String triggerType = null;
        if (extras != null)
        {
            // Bundle.getString returns null when the key is absent, so a missing trigger type is
            // passed on as null.
            triggerType = extras.getString(
                    "com.nornera.android.core.schedulers.EXTRA_TRIGGER_TYPE");
        }

        SchedulerTriggeredEvent event = new SchedulerTriggeredEvent.Builder()
                .setAction(action)
                .setTimestamp(timestamp)
                .setOriginalTimestamp(originalTimestamp)
                .setTimeDifference(timeDifference)
                .setTriggerType(triggerType)
                .setStandbyBucket(usageStatsSource.getStandbyBucket())
                .build();

        // The event goes out on the shared event bus; nothing here waits for consumers.
        ComponentLocator.getEventBus().publish(event);

    }

}
