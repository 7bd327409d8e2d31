/*
 * Schedules and cancels one JobScheduler job that runs LocationJobService, and does so only when
 * Validator.isAboveOrEqualsAndroid26 passes; otherwise both methods do nothing. Both methods use
 * the same job ID, so cancel removes the job that schedule created.
 */
package com.nornera.android.location.detection;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationJobService;

public class JobServiceScheduler implements LocationScheduler
{
    private static final String LOG_TAG = Logger.getTag(JobServiceScheduler.class);

    private static final int LOCATION_JOB_ID = 465626;

    @Override
    public void schedule(Context context)
    {
        if(Validator.isAboveOrEqualsAndroid26())
        {
            // No job is submitted while the service reports itself running, because scheduling the
            // same ID would replace, and so stop, the running job.
            if (!LocationJobService.isJobServiceRunning())
            {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null)
                {
                    // An override deadline of zero makes the job due at once, so it runs without
                    // waiting.
                    JobInfo jobInfo = new JobInfo.Builder(LOCATION_JOB_ID,
                            new ComponentName(context, LocationJobService.class))
                            .setOverrideDeadline(0)
                            .build();
                    jobScheduler.schedule(jobInfo);
                }
            }
        }
    }

    @Override
    public void cancel(Context context)
    {
        if(Validator.isAboveOrEqualsAndroid26())
        {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null)
            {
                jobScheduler.cancel(LOCATION_JOB_ID);
            }
        }
    }
}
