/*
 * Public entry point that records a named custom event with optional string properties. trackEvent
 * checks the name, then asks SdkInitializer to run a callback whose execute calls
 * broadcastCustomEvent. That method queues a two-step task on the background pool: the first step
 * publishes a CustomEvent on the ComponentLocator event bus, and the second logs the event.
 * Anything thrown while setting this up is caught and logged with its cause.
 */
package com.nornera.android.common;

import android.content.Context;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.common.core.SdkInitializer;
import com.nornera.android.common.core.TaskCallback;
import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.CustomEvent;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.RunnableProcessor;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.util.Validator;

import java.util.Map;

@ApiAccess
public class InLocoEvents
{
    public static void trackEvent(Context context, String eventName)
    {
        // Delegates with null properties, so the event is passed along with no property map.
        trackEvent(context, eventName, null);
    }

    public static void trackEvent(Context context, final String eventName, final Map<String, String> properties)
    {
        try
        {
            // The name check runs before initialization is requested, and anything it throws lands
            // in the catch below.
            Validator.notNull(eventName, "eventName");

            SdkInitializer.initWithCallback(context, new TaskCallback()
            {
                @Override
                public void execute()
                {
                    // Publishing happens only from this callback, never directly from trackEvent.
                    broadcastCustomEvent(eventName, properties);
                }

                @Override
                public void finish()
                {
                    // This branch only warns; no event is published from it.
                    DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
                }
            });
        }
        catch (Throwable throwable)
        {
            // Unlike the tracking calls in InLocoDemo, this passes the throwable on to the log.
            DevLogger.w("Could not track event " + eventName, throwable);
        }
    }

    private static void broadcastCustomEvent(final String eventName, final Map<String, String> properties)
    {
        // The two steps are added in order, so the success message is placed after the publish
        // step.
        TaskRunner.builder()
                .setExecutor(ThreadPools.getBackgroundPool())
                .step(new RunnableProcessor()
                {
                    @Override
                    public void execute()
                    {
                        // The properties map reference is handed to CustomEvent as received.
                        ComponentLocator.getEventBus().publish(new CustomEvent(eventName, properties));
                    }
                })
                .step(new RunnableProcessor()
                {
                    @Override
                    public void execute()
                    {
                        // A null properties map prints as "null" in this message.
                        DevLogger.i("Event logged successfully: " + eventName + " " + properties);
                    }
                })
                .setModule(CommonModules.MAIN)
                .start();
    }

}
