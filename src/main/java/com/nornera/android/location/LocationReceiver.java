package com.nornera.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.SdkGuard;
import com.nornera.android.core.annotations.ApiAccess;

/**
 * Broadcast entry point of the location SDK: scheduled alarms, boot, recovery and the geofence and
 * activity recognition results. The intent goes to LocationReceiverHandler while the SDK is
 * enabled.
 */
@ApiAccess
public class LocationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts received while the SDK is disabled are dropped.
        if (!SdkGuard.isEnabled())
        {
            return;
        }
        LocationReceiverHandler.getInstance().handle(context, intent, goAsync());
    }
}
