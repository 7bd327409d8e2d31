/*
 * Handles broadcast intents for the common SDK. It first starts a finish timer that owns the
 * broadcast's PendingResult, then asks SdkInitializer to initialize the SDK with a callback. When
 * that callback runs execute, the intent's action is handled on the background pool. One action
 * records a scheduler-triggered event and reschedules recovery. Every other action, known or
 * unknown, is published as a CustomActionEvent on the event bus. Failures are reported through the
 * error reporter, and the timer is finished on each path so the broadcast is always released.
 */
package com.nornera.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.common.core.SdkInitializer;
import com.nornera.android.common.core.TaskCallback;
import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.CustomActionEvent;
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

/**
 * Receiver for common SDK processing.
 */
class CommonReceiver
{
    /**
     * Tag used when reporting errors thrown inside the dispatch step of handleReceive.
     */
    final String logTag = Logger.getTag(CommonReceiver.class);

    /**
     * Runs the processor as a single step on the shared background pool, attributed to the MAIN
     * module, so the dispatch work does not run on the thread that delivered the initializer
     * callback.
     */
    static void schedule(Processor processor)
    {
        TaskRunner.builder()
                .setExecutor(ThreadPools.getBackgroundPool())
                .step(processor)
                .setModule(CommonModules.MAIN)
                .start();
    }

    /**
     * Returns the cached instance when ObjectCache holds an entry for this class. Otherwise it
     * returns a new instance that is not cached, so two calls with no cache entry yield different
     * objects.
     */
    static CommonReceiver getInstance()
    {
        Lookup.Entry<CommonReceiver> ref = ObjectCache.get(CommonReceiver.class);

        if(ref == null)
        {
            return new CommonReceiver();
        }
        else
        {
            return ref.get();
        }
    }

    void handleReceive(final Context context, final Intent intent, BroadcastReceiver.PendingResult pendingResult)
    {
        // The timer takes ownership of pendingResult. Both the callback's finish path and the
        // finally block below release it through this one object.
        final ReceiverFinishTimer finishTimer = new ReceiverFinishTimer(context, CommonReceiver.class.getSimpleName(), pendingResult);
        // The timeout is started before initialization begins, so a slow or stalled init still
        // ends with the broadcast being finished by the timer.
        finishTimer.startTimeout();
        // The application context is passed rather than the receiver's context, so the SDK is
        // initialized with a context that outlives this broadcast.
        SdkInitializer.initWithCallback(context.getApplicationContext(), new TaskCallback()
        {
            @Override
            public void execute()
            {
                schedule(new RunnableProcessor()
                {
                    @Override
                    public void execute()
                    {
                        try
                        {
                            // This guard is required because a switch on a null String throws
                            // NullPointerException. A null intent or null action skips straight to
                            // the finally block.
                            if (intent != null && intent.getAction() != null)
                            {
                                String action = intent.getAction();
                                Bundle extras = intent.getExtras();
                                switch (action)
                                {
                                    // Only this action records a SchedulerTriggeredEvent and
                                    // reschedules the recovery scheduler. It does not publish a
                                    // CustomActionEvent.
                                    case "com.nornera.android.common.9XH4P7LCQ1GPNZB8K4DV":
                                    {
                                        ensureReady(context, "[Registration Recovery]");
                                        logEvent(action, intent.getExtras());
                                        ComponentLocator.getRecoveryScheduler().schedule();
                                        break;
                                    }

                                    // Each named case from here on differs only in the label it
                                    // passes to dispatchAction. All of them publish a
                                    // CustomActionEvent carrying the same action and extras.
                                    case "com.nornera.android.common.ZB6QFY2T71HZ3D7XXHKA":
                                    {
                                        dispatchAction(context, action, "[Remote Config Request]", extras);
                                        break;
                                    }

                                    case "com.nornera.android.common.8L74OZECJGZELMEXIVLN":
                                    {
                                        dispatchAction(context, action, "[Remote Config Retry Request]", extras);
                                        break;
                                    }

                                    case "com.nornera.android.common.DNYNW94VYG9WGL12N8Z0":
                                    {
                                        dispatchAction(context, action, "[Error Notifier Request]", extras);
                                        break;
                                    }

                                    case "com.nornera.android.common.6NH0GJ7LDZ1OZ3QB7IBO":
                                    {
                                        dispatchAction(context, action, "[Error Notifier Retry Request]", extras);
                                        break;
                                    }

                                    case "com.nornera.android.common.1WWDRBGQB1DXFRHOHO6C":
                                    {
                                        dispatchAction(context, action, "[Events Request]", extras);
                                        break;
                                    }

                                    case "com.nornera.android.common.FQUWPCT6JTFCEWBRS9M2":
                                    {
                                        dispatchAction(context, action, "[Events Retry Request]", extras);
                                        break;
                                    }

                                    case "com.nornera.android.common.IDC6GL1SJLA3YKSHRLLS":
                                    {
                                        dispatchAction(context, action, "[Critical Events Request]", extras);
                                        break;
                                    }

                                    case "com.nornera.android.common.OJH6JZ4BW8PLVCMXLPFM":
                                    {
                                        dispatchAction(context, action, "[Critical Events Retry Request]", extras);
                                        break;
                                    }

                                    case "com.nornera.android.common.2GDQQWW6GVZMEZ8Y4TIQ":
                                    {
                                        dispatchAction(context, action, "[Device Data Manager Request]", extras);
                                        break;
                                    }

                                    case "com.nornera.android.common.DNEH518RGEHWPI0HL5RC":
                                    {
                                        dispatchAction(context, action, "[Device Data Manager Retry Request]", extras);
                                        break;
                                    }

                                    case "com.nornera.android.common.FSK79Q1TSH601LPQL58G":
                                    {
                                        dispatchAction(context, action, "[Irregularity Manager Request]", extras);
                                        break;
                                    }

                                    case "com.nornera.android.common.DZ2T7Y3LPPGQ1WVN49J5":
                                    {
                                        dispatchAction(context, action, "[Irregularity Manager Retry Request]", extras);
                                        break;
                                    }

                                    // Unrecognised actions are still published rather than
                                    // dropped, with the action text embedded in the label. For
                                    // example, action "x" gives the label "[Custom Action: x]".
                                    default:
                                    {
                                        dispatchAction(context, action, "[Custom Action: " + action + "]", extras);
                                    }
                                }
                            }
                        }
                        catch (Throwable e)
                        {
                            // Any throwable from ensureReady, the event bus or the schedulers is
                            // reported under MAIN instead of escaping the background step.
                            ComponentLocator.getErrorReporter().logError(logTag, e, CommonModules.MAIN);
                        }
                        finally
                        {
                            // Runs whether or not dispatch succeeded, so the pending broadcast is
                            // released on every path through execute.
                            finishTimer.finish();
                        }
                    }
                });
            }

            @Override
            public void finish()
            {
                // If the initializer calls finish, the broadcast is released through the same
                // timer. Nothing on this path dispatches the action.
                finishTimer.finish();
            }
        });
    }

    /**
     * Builds a SchedulerTriggeredEvent from the current time and the scheduler extras. For
     * example, an original timestamp of 1000 and a current time of 1600 give a timeDifference of
     * 600.
     */
    private void logEvent(String action, Bundle bundle)
    {
        UsageStatsSource environment = ComponentLocator.getUsageStatsSource();

        long timestamp = System.currentTimeMillis();

        Long originalTimestamp = null;
        Long timeDifference = null;
        String triggerType = null;

        // containsKey is checked first because getLong returns 0 for a missing key. With the
        // check, an absent key leaves originalTimestamp and timeDifference null instead of
        // producing a bogus difference.
        if(bundle != null && bundle.containsKey("com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP"))
        {
            originalTimestamp = bundle.getLong("com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP");
        }

        if (originalTimestamp != null)
        {
            timeDifference = timestamp - originalTimestamp;
        }

        // triggerType stays null when there is no bundle. getString also returns null when the key
        // is absent.
        if(bundle != null)
        {
            triggerType = bundle.getString("com.nornera.android.core.schedulers.EXTRA_TRIGGER_TYPE");
        }

        SchedulerTriggeredEvent event = new SchedulerTriggeredEvent.Builder()
                .setAction(action)
                .setTimestamp(timestamp)
                .setOriginalTimestamp(originalTimestamp)
                .setTimeDifference(timeDifference)
                .setTriggerType(triggerType)
                .setStandbyBucket(environment.getStandbyBucket())
                .build();
        ComponentLocator.getEventBus().publish(event);
    }

    /**
     * The logTag parameter here is a label passed to ensureReady and is distinct from the logTag
     * field. ensureReady always runs before the event is published.
     */
    final void dispatchAction(Context context, String action, String logTag, Bundle extras)
    {
        ensureReady(context, logTag);
        ComponentLocator.getEventBus().publish(new CustomActionEvent(action, extras));
    }

    private void ensureReady(Context context, String action)
    {

    }
}
