/*
 * Converts each system job into an Intent with JobSchedulerHelper.toIntent and passes it to the
 * shared EventTracker, the same handler the broadcast receiver uses; it does nothing while
 * SdkGuard reports the SDK disabled.
 */
package com.nornera.android.engagement;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.nornera.android.core.SdkGuard;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.JobSchedulerHelper;

@ApiAccess
public class EngagementReceiverJobService extends JobService
{

    private static final String TAG = Logger.getTag(EngagementReceiverJobService.class);

    private EventTracker receiverHandler;

    @Override
    public boolean onStartJob(JobParameters params)
    {
        if (!SdkGuard.isEnabled())
        {
            return false;
        }

        if (receiverHandler == null)
        {
            receiverHandler = EventTracker.getInstance();
        }
        receiverHandler.onReceive(this, JobSchedulerHelper.toIntent(params), null);
        // Returning false reports the work done on return, and the handler receives null where the
        // broadcast path passes a pending result.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        return false;
    }
}
