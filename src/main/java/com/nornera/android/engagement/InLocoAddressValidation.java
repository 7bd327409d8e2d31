/*
 * Public entry points that store or clear the user's address in the device registry once
 * SdkInitializer has run, then queue a follow-up step on the background pool. Each call returns at
 * once: the registry change happens in the TaskCallback's execute, and the finish callback only
 * logs an initialization warning.
 */
package com.nornera.android.engagement;

import android.content.Context;
import android.location.Address;

import com.nornera.android.common.core.SdkInitializer;
import com.nornera.android.common.core.TaskCallback;
import com.nornera.android.common.data.AddressRecord;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.RunnableProcessor;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.engagement.core.EngageModules;
import com.nornera.android.engagement.private_.ComponentProvider;

@ApiAccess
public class InLocoAddressValidation
{

    /**
     * This method is responsible to set the user's address contained in the
     * parameter {@code userAddress}.
     *
     * @param userAddress the address of the user.
     */
    public static void setAddress(final Context context, final Address userAddress)
    {
        // A null address is rejected rather than treated as a request to clear; clearing goes
        // through clearAddress.
        if (userAddress == null)
        {
            DevLogger.w("Null Address received: user address won't be set. If you wanted to clear user address, please call clearUserAddress().");
            return;
        }

        SdkInitializer.initWithCallback(context, new TaskCallback()
        {
            @Override
            public void execute()
            {
                // The Android Address is converted through AddressRecord into the address info the
                // registry stores.
                final AddressRecord addressRecord = new AddressRecord(userAddress);
                ComponentProvider.getDeviceRegistry().setAddress(addressRecord.toAddressInfo());
                // Called only after the registry write, so the follow-up step is queued after the
                // change.
                updateDeviceRegistration();
            }

            @Override
            public void finish()
            {
                DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
            }

        });
    }

    /**
     * This method clears the address that was previously provided to this class.
     */
    public static void clearAddress(Context context)
    {
        SdkInitializer.initWithCallback(context, new TaskCallback()
        {
            @Override
            public void execute()
            {
                ComponentProvider.getDeviceRegistry().clearAddress();
                updateDeviceRegistration();
            }

            @Override
            public void finish()
            {
                DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
            }

        });
    }

    /**
     * Queues one step on the background pool, tagged with the main engagement module, that calls
     * stop on the push controller; callers return before it runs.
     */
    private static void updateDeviceRegistration()
    {
        // Avoid blocking the UI thread by running this operation in a background thread
        TaskRunner.builder().setExecutor(ThreadPools.getBackgroundPool())
                .step(new RunnableProcessor()
                {
                    @Override
                    public void execute()
                    {
                        ComponentProvider.getPushController().stop();
                    }
                })
                .setModule(EngageModules.MAIN_MODULE)
                .start();
    }
}
