package com.nornera.android.engagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.SdkGuard;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.Logger;

/**
 * Broadcast receiver that forwards the received intents to the engagement receiver handler.
 */
@ApiAccess
public class InLocoEngagementReceiver extends BroadcastReceiver
{

    private static final String TAG = Logger.getTag(InLocoEngagementReceiver.class);

    private EventTracker receiverHandler;


    /**
     * Hands the received intent over to the receiver handler, which finishes it asynchronously.
     */
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // When the guard refuses, the broadcast is dropped without calling goAsync.
        if (!SdkGuard.isEnabled())
        {
            return;
        }

        if (receiverHandler == null)
        {
            receiverHandler = EventTracker.getInstance();
        }
        // goAsync keeps the broadcast open after onReceive returns; the handler is given the
        // pending result to finish it.
        receiverHandler.onReceive(context, intent, goAsync());
    }
}
