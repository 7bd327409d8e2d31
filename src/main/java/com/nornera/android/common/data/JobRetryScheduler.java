/*
 * Turns RetryTask and PeriodicRequestTask values into TaskInfo jobs, run by
 * CommonReceiverJobService through the injected TaskScheduler. Both scheduling methods return
 * false without scheduling anything when isJobSchedulingSupported is false (below API 26); it is
 * protected, so a subclass can change that test. cancel and isScheduled go straight to the
 * scheduler at any API level.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.common.CommonReceiverJobService;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.TaskInfo;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.private_.TaskType;
import com.nornera.android.core.util.Validator;

public class JobRetryScheduler implements RequestScheduler
{
    private static final String TAG = Logger.getTag(JobRetryScheduler.class);

    private final TaskScheduler jobScheduler;

    public JobRetryScheduler(Context context, TaskScheduler jobScheduler)
    {
        AppContext.setContext(context);

        this.jobScheduler = jobScheduler;

    }

    /**
     * Returns false when job scheduling is unsupported, so callers can fall back to another
     * scheduler. Network type 1 lets the one-shot retry job run on any network.
     */
    @Override public boolean scheduleRetry(RetryTask task)
    {
        if (isJobSchedulingSupported())
        {
            // The backoff becomes the job's start latency, so the retry runs once after that delay
            // instead of repeating.
            TaskInfo jobInfo = new TaskInfo.TaskInfoBuilder()
                    .setId(task.getTaskId())
                    .setAction(task.getAction())
                    .setDescription(task.getDescription())
                    .setLatency(task.getBackoff())
                    .setNetworkType(TaskInfo.NETWORK_ANY)
                    .setTaskType(TaskType.JOB)
                    .setJobServiceClass(CommonReceiverJobService.class)
                    .setDedicatedSchedule(true)
                    .setPersisted(task.isPersistent())
                    .build();

            // The scheduler's own result is returned, so a refused job also reports false.
            return jobScheduler.schedule(jobInfo);

        }
        else
        {
            return false;
        }
    }

    @Override public void cancel(int taskId)
    {
        jobScheduler.cancel(taskId);
    }

    /**
     * Network type 2 keeps the periodic job to unmetered networks. The flex value sets how early
     * in each period the job may run.
     */
    @Override public boolean schedule(PeriodicRequestTask task)
    {
        if (isJobSchedulingSupported())
        {
            // Period and flex come unchanged from the task, in whatever units it was built with.
            TaskInfo jobInfo = new TaskInfo.TaskInfoBuilder()
                    .setId(task.getTaskId())
                    .setAction(task.getAction())
                    .setDescription(task.getDescription())
                    .setNetworkType(TaskInfo.NETWORK_UNMETERED)
                    .setPeriodic(true)
                    .setInterval(task.getPeriod())
                    .setPeriodFlex(task.getFlex())
                    .setTaskType(TaskType.JOB)
                    .setJobServiceClass(CommonReceiverJobService.class)
                    .setDedicatedSchedule(true)
                    .setPersisted(task.isPersistent())
                    .build();

            return jobScheduler.schedule(jobInfo);
        }
        else
        {
            return false;
        }
    }

    @Override public boolean isScheduled(int taskId)
    {
        return jobScheduler.isScheduled(taskId);
    }

    protected boolean isJobSchedulingSupported()
    {
        return Validator.isAboveOrEqualsAndroid26();
    }

}
