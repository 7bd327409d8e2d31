/*
 * Sends a broadcast whose only content is a fixed action string, one for start and one for stop,
 * through a single lazily created instance. Callers go through the static Notifier methods, since
 * the send methods are private. The intents name no component and carry no extras, so any receiver
 * registered for the action gets them.
 */
package com.nornera.android.location.detection;

import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.annotations.SensitiveData;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Broadcasts events indicating that the location service has started or stopped.
 */
public class ServiceStateBroadcaster
{
    private static final String ACTION_LOCATION_SERVICE_STARTED =
            "com.nornera.android.location.service_started";

    private static final String ACTION_LOCATION_SERVICE_STOPPED =
            "com.nornera.android.location.service_stopped";

    private static @SensitiveData AtomicReference<ServiceStateBroadcaster> instance =
            new AtomicReference<>();

    /**
     * Gets the singleton instance.
     */
    public static ServiceStateBroadcaster getInstance()
    {
        // If two threads both find no instance, both build one, but compareAndSet stores only the
        // first, and both then return the stored one, so both callers get the same instance.
        ServiceStateBroadcaster b = instance.get();
        if (b == null)
        {
            instance.compareAndSet(null, new ServiceStateBroadcaster());
            b = instance.get();
        }
        return b;
    }

    private void sendStopped(Context context)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_LOCATION_SERVICE_STOPPED);
        context.sendBroadcast(intent);
    }

    private void sendStarted(Context context)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_LOCATION_SERVICE_STARTED);
        context.sendBroadcast(intent);
    }

    /**
     * Static helpers that send the started and stopped broadcasts through the singleton instance.
     */
    public static class Notifier
    {
        public static void notifyStarted(Context context)
        {
            ServiceStateBroadcaster
                    .getInstance()
                    .sendStarted(context);
        }

        public static void notifyStopped(Context context)
        {
            ServiceStateBroadcaster
                    .getInstance()
                    .sendStopped(context);
        }
    }
}
