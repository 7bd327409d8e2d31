/*
 * Routes each task to an alarm backend or to the job scheduler by its task type. ALARM tasks go to
 * alarms, JOB tasks go only to the job scheduler, and OPTIMIZED or unknown types are recorded,
 * then sent to jobs when optimized mode is on and the job scheduler is usable, otherwise to
 * alarms. The optimized flag and that record are shared by schedule and reschedule: a flag change
 * affects later schedule calls at once, while tasks already placed move only on reschedule.
 */
package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.schedulers.alarm.AlarmScheduler;
import com.nornera.android.core.schedulers.jobscheduler.JobSchedulerManager;
import com.nornera.android.core.util.Validator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CompositeTaskScheduler implements TaskScheduler
{
    private JobSchedulerManager jobScheduler;

    private AlarmScheduler alarmScheduler;

    /**
     * Set by setOptimized; has no effect without a usable job scheduler, because isOptimized also
     * requires isJobSchedulerAvailable.
     */
    boolean optimized;

    /**
     * The tasks scheduled as OPTIMIZED in this process, by id: the ones reschedule may move.
     */
    private final Map<Integer, TaskInfo> optimizedTasks = new ConcurrentHashMap<>();

    public CompositeTaskScheduler(Context context, JobSchedulerManager jobScheduler, AlarmScheduler alarmScheduler)
    {
        AppContext.setContext(context);
        this.jobScheduler = jobScheduler;
        this.alarmScheduler = alarmScheduler;
    }

    private void cancelAlarm(int alarmId)
    {
        alarmScheduler.cancel(alarmId);
    }

    private boolean isAlarmScheduled(int alarmId)
    {
        return alarmScheduler.isScheduled(alarmId);
    }

    private void cancelJob(int alarmId)
    {
        jobScheduler.removeJob(alarmId);
    }

    private boolean isJobScheduled(int alarmId)
    {
        return jobScheduler.isScheduled(alarmId);
    }

    @Override
    public void reschedule()
    {
        // Runs before the loop, so the loop's isAlarmScheduled checks are made after the alarm
        // backend's restore.
        alarmScheduler.restore();

        if (isJobSchedulerAvailable())
        {
            jobScheduler.runDueJobs();
        }

        // OPTIMIZED tasks move to the backend that now serves them.
        for (TaskInfo info : optimizedTasks.values())
        {
            // Example: a task scheduled while optimized was false sits in alarms; after
            // setOptimized(true) on Android 26 or later, this branch cancels the alarm and
            // schedules a job with the same id. A task found in neither backend is left alone.
            if (isOptimized() && isAlarmScheduled(info.getId()))
            {
                cancelAlarm(info.getId());
                scheduleJob(info);
            }
            else if (!isOptimized() && isJobSchedulerAvailable() && isJobScheduled(info.getId()))
            {
                cancelJob(info.getId());
                scheduleAlarm(info);
            }
        }
    }

    @Override
    public boolean isScheduled(int id)
    {
        // The job side is consulted only when available, since jobScheduler may be null.
        return isAlarmScheduled(id) || (isJobSchedulerAvailable() && isJobScheduled(id));
    }

    private boolean scheduleJob(TaskInfo info)
    {
        JobConfig jobConfig = JobSchedulerHelper.toJobConfig(info);
        return jobScheduler.scheduleJob(jobConfig);
    }

    @Override
    public void setAlarmOptimized(boolean optimize)
    {
        // Only forwards to the alarm backend's allow-while-idle setting and does not touch the
        // optimized flag.
        alarmScheduler.setAllowWhileIdle(optimize);
    }

    private boolean scheduleAlarm(TaskInfo info)
    {
        AlarmInfo request = AlarmInfo.fromRequest(info);
        return alarmScheduler.schedule(request);
    }

    boolean isOptimized()
    {
        return isJobSchedulerAvailable() && optimized;
    }

    boolean isJobSchedulerAvailable()
    {
        // jobScheduler may be null; below Android 26 it is never used even when present.
        return Validator.isAboveOrEqualsAndroid26() && jobScheduler != null;
    }

    @Override
    public boolean schedule(TaskInfo info)
    {
        // A null task type is taken as OPTIMIZED, since switching on a null String fails.
        switch (info.getTaskType() == null ? TaskType.OPTIMIZED : info.getTaskType())
        {
            case TaskType.ALARM:
                return scheduleAlarm(info);

            case TaskType.JOB:
                // Without a usable job scheduler a JOB task returns false and nothing is
                // scheduled; it does not fall back to alarms.
                return isJobSchedulerAvailable() && scheduleJob(info);

            case TaskType.OPTIMIZED:
            default:
                // Recorded before scheduling, so the task stays in the map even if scheduling
                // returns false; a repeated id replaces the older entry.
                optimizedTasks.put(info.getId(), info);
                if (isOptimized())
                {
                    return scheduleJob(info);
                }
                else
                {
                    return scheduleAlarm(info);
                }
        }
    }

    @Override
    public void cancel(int id)
    {
        // Cancels in both backends because an OPTIMIZED task may have moved to either one.
        if (isJobSchedulerAvailable())
        {
            cancelJob(id);
        }

        cancelAlarm(id);
    }

    @Override
    public void setOptimized(boolean optimize)
    {
        this.optimized = optimize;
    }
}
