/*
 * Receives jobs started by the system JobScheduler and routes them back to JobSchedulerManager
 * inside a TaskRunner step. The shared main job id runs the batch of due jobs, and any other id is
 * handled as an ageless job. Returning true keeps the job alive until jobFinished is called from
 * that step.
 */
package com.nornera.android.core.schedulers.jobscheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.BaseBundle;

import com.nornera.android.core.SdkGuard;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.TaskRunner;

@ApiAccess
public class JobTriggeredService extends JobService
{

    private static final String TAG = Logger.getTag(JobTriggeredService.class);

    @Override
    public boolean onStartJob(final JobParameters params)
    {
        try
        {
            // Returning false tells the system there is no work in progress, so nothing is
            // dispatched while the SDK is disabled.
            if (!SdkGuard.isEnabled())
            {
                return false;
            }

            final Context context = getApplicationContext();
            BaseBundle bundle = null;

            // Falls back to the transient extras when the persisted extras bundle is empty.
            if (params.getExtras().isEmpty())
            {
                bundle = params.getTransientExtras();
            }
            else
            {
                bundle = params.getExtras();
            }

            bundle.getString("com.nornera.android.core.schedules.jobscheduler.EXTRA_JOB_DESCRIPTION");
            final int jobId = params.getJobId();

            TaskRunner.builder()
                    .step(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (JobSchedulerManager.mainJobId == jobId)
                            {
                                JobSchedulerManager.getInstance(context).runDueJobs();
                            }
                            else
                            {
                                JobSchedulerManager.getInstance(context).cancelAgelessJob(jobId);
                            }
                            // Passing false requests no reschedule; if the manager call throws
                            // first, this line is not reached.
                            jobFinished(params, false);
                        }
                    }).start();
        }
        catch (Throwable t)
        {
            // Nothing to do
        }


        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        return true; // retry
    }

}
