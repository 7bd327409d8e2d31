package com.nornera.android.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The PendingIntents through which Play Services hands geofence transitions and activity results
 * to LocationReceiver, and the descriptions of the location jobs.
 */
public class LocationIntents
{
    public static final String ACTION_GEOFENCE = "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW";

    public static final String ACTION_ACTIVITY_UPDATES = "com.nornera.android.location.ACTIVITY_UPDATES";

    public static final String ACTION_ACTIVITY_TRANSITIONS = "com.nornera.android.location.ACTIVITY_TRANSITIONS";

    /**
     * Play Services fills the intent with its result, so it has to stay mutable from Android 12 on.
     */
    private static PendingIntent createBroadcast(Context context, String action)
    {
        Intent intent = new Intent(context, LocationReceiver.class).setAction(action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(context, action.hashCode(), intent, flags);
    }

    public static PendingIntent getGeofencePendingIntent(Context context)
    {
        return createBroadcast(context, ACTION_GEOFENCE);
    }

    public static PendingIntent getActivityUpdatesPendingIntent(Context context)
    {
        return createBroadcast(context, ACTION_ACTIVITY_UPDATES);
    }

    public static PendingIntent getActivityTransitionsPendingIntent(Context context)
    {
        return createBroadcast(context, ACTION_ACTIVITY_TRANSITIONS);
    }

    /**
     * The name a scheduled location job carries in the scheduler's records.
     */
    public static String describe(String action)
    {
        return "[Location: " + action + "]";
    }
}
