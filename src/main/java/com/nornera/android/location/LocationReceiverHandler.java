package com.nornera.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.common.core.SdkInitializer;
import com.nornera.android.common.core.TaskCallback;
import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.RunnableProcessor;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.location.core.LocationModules;
import com.nornera.android.location.detection.LocationServiceLocator;

/**
 * Handles the intents of LocationReceiver and LocationReceiverJobService: once the SDK is
 * initialized, the action and its extras go to the location provider on the background pool.
 */
public class LocationReceiverHandler
{
    private static final String TAG = Logger.getTag(LocationReceiverHandler.class);

    private static final LocationReceiverHandler INSTANCE = new LocationReceiverHandler();

    public static LocationReceiverHandler getInstance()
    {
        return INSTANCE;
    }

    /**
     * The pending result, when there is one, is finished on every path.
     */
    public void handle(Context context, final Intent intent, final BroadcastReceiver.PendingResult pendingResult)
    {
        SdkInitializer.initWithCallback(context.getApplicationContext(), new TaskCallback()
        {
            @Override
            public void execute()
            {
                TaskRunner.builder()
                        .setExecutor(ThreadPools.getBackgroundPool())
                        .step(new RunnableProcessor()
                        {
                            @Override
                            public void execute()
                            {
                                try
                                {
                                    // An intent without an action does nothing.
                                    if (intent != null && intent.getAction() != null)
                                    {
                                        LocationServiceLocator.getLocationProvider().handleAction(intent.getAction(), intent.getExtras());
                                    }
                                }
                                catch (Throwable t)
                                {
                                    ComponentLocator.getErrorReporter().logError(TAG, t, LocationModules.LOCATION_MODULE);
                                }
                                finally
                                {
                                    LocationReceiverHandler.finish(pendingResult);
                                }
                            }
                        })
                        .setModule(LocationModules.LOCATION_MODULE)
                        .start();
            }

            @Override
            public void finish()
            {
                LocationReceiverHandler.finish(pendingResult);
            }
        });
    }

    private static void finish(BroadcastReceiver.PendingResult pendingResult)
    {
        if (pendingResult != null)
        {
            pendingResult.finish();
        }
    }
}
