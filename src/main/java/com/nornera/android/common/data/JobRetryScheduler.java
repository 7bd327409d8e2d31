package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.common.CommonReceiverJobService;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.TaskInfo;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.util.Validator;

/**
 * Schedules retry and periodic tasks through the job-based TaskScheduler. It only does so on
 * Android 8.0 (API 26) and above; on older versions every schedule call returns false without
 * scheduling anything.
 */
public class JobRetryScheduler implements RequestScheduler
{
    private static final String TAG = Logger.getTag(JobRetryScheduler.class);

    private final TaskScheduler jobScheduler;

    /**
     * Stores the context globally through AppContext, so callers need no context later on.
     */
    public JobRetryScheduler(Context context, TaskScheduler jobScheduler)
    {
        AppContext.setContext(context);

        this.jobScheduler = jobScheduler;

    }

    /**
     * Returns false when job scheduling is unsupported, so callers can fall back to another
     * scheduler. Task type 1 marks a one-shot retry job.
     */
    @Override public boolean scheduleRetry(RetryTask task)
    {
        if (isJobSchedulingSupported())
        {
            TaskInfo jobInfo = new TaskInfo.TaskInfoBuilder()
                    .setTaskId(task.getTaskId())
                    .setAction(task.getAction())
                    .setDescription(task.getDescription())
                    .setBackoff(task.getBackoff())
                    .setTaskType(1)
                    .setSchedulerType("job")
                    .setServiceClass(CommonReceiverJobService.class)
                    .setReplaceCurrent(true)
                    .setPersisted(task.isPersistent())
                    .build();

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
     * Task type 2 marks a periodic job. The flex value sets how early in each period the job may
     * run.
     */
    @Override public boolean schedule(PeriodicTask2 task)
    {
        if (isJobSchedulingSupported())
        {
            TaskInfo jobInfo = new TaskInfo.TaskInfoBuilder()
                    .setTaskId(task.getTaskId())
                    .setAction(task.getAction())
                    .setDescription(task.getDescription())
                    .setTaskType(2)
                    .setPeriodic(true)
                    .setPeriod(task.getPeriod())
                    .setFlex(task.getFlex())
                    .setSchedulerType("job")
                    .setServiceClass(CommonReceiverJobService.class)
                    .setReplaceCurrent(true)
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

    /**
     * Protected so subclasses can override the API-level gate.
     */
    protected boolean isJobSchedulingSupported()
    {
        return Validator.isAboveOrEqualsAndroid26();
    }

}
