/*
 * Serves as the common SDK's entry point. start initializes the SDK module, which pulls in every
 * other common module as a dependency. setupSchedulers reloads and then cancels scheduled jobs and
 * alarms, and any failure there is swallowed.
 */
package com.nornera.android.common.core;

import android.content.Context;

import com.nornera.android.common.InLocoOptions;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.schedulers.alarm.AlarmScheduler;
import com.nornera.android.core.schedulers.jobscheduler.JobSchedulerManager;
import com.nornera.android.core.util.Validator;

import java.util.Collections;
import java.util.List;

/**
 * Initializer implementation for commons sdk.
 */
public class CommonInitializer implements Initializer
{
    private static final String TAG = Logger.getTag(CommonInitializer.class);
    /**
     * A one-element list holding only COMMON. Collections.singletonList rejects any modification.
     */
    public static final List<SdkRegistry.SdkId> SUPPORTED_SDKS = Collections.singletonList(SdkRegistry.SdkId.COMMON);

    @Override
    public void start(Context context, InLocoOptions options)
    {
        // SDK lists every other common module as a dependency, and SdkModule.init resolves
        // dependencies first, so this one call initializes the whole set.
        CommonModules.SDK.init(context, options);
    }

    @Override
    public void setupSchedulers(Context context)
    {
        // Any failure from either scheduler is swallowed, so this method never throws to its
        // caller.
        try
        {
            // The JobScheduler path runs only on API 26 and above, while alarms are handled on
            // every version. Each is loaded before cancelAll, so the cancel runs on the freshly
            // loaded set.
            if(Validator.isAboveOrEqualsAndroid26())
            {
                JobSchedulerManager jobSchedulerManager = JobSchedulerManager.getInstance(context);
                jobSchedulerManager.reloadJobs();
                jobSchedulerManager.cancelAll();
            }

            AlarmScheduler alarmScheduler = AlarmScheduler.getInstance(context);
            alarmScheduler.load();
            alarmScheduler.cancelAll();

        }
        catch (Throwable ignore)
        {
            // Ignore exceptions
        }
    }

    @Override
    public List<SdkRegistry.SdkId> getSupportedSdks()
    {
        return SUPPORTED_SDKS;
    }
}
