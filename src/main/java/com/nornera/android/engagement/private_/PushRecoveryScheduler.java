/*
 * Schedules and cancels a recurring background task through TaskScheduler, registered with a fixed
 * id, action and description and run every four hours. scheduleRecovery adds the task only when
 * its id is not already scheduled. It delivers the task to the engagement alarm receiver class
 * and, on API 26 and above, also to the engagement job service class. cancelRecovery removes the
 * task under the same id.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.TaskInfo;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.util.Validator;
import com.nornera.android.engagement.EngagementReceiverJobService;
import com.nornera.android.engagement.InLocoEngagementReceiver;

import java.util.concurrent.TimeUnit;

public class PushRecoveryScheduler
{

    private static final String TAG = Logger.getTag(PushRecoveryScheduler.class);

    /**
     * 4 × 3,600,000 = 14,400,000 ms, used as the interval, the latency and the maximum execution
     * delay.
     */
    static final long RECOVERY_INTERVAL_MS = TimeUnit.HOURS.toMillis(4);

    private TaskScheduler scheduler;

    public PushRecoveryScheduler(Context context, TaskScheduler scheduler)
    {
        AppContext.setContext(context);
        this.scheduler = scheduler;
    }

    public void cancelJobs()
    {
        // Cancels by a fixed id directly, without the isScheduled check cancelRecovery performs.
        scheduler.cancel(33);
    }

    protected void scheduleRecovery()
    {
        // Returning early keeps repeated calls from scheduling the same task again.
        if (scheduler.isScheduled(823745856))
        {
            return;
        }

        TaskInfo.TaskInfoBuilder builder =
                new TaskInfo.TaskInfoBuilder()
                        .setId(823745856)
                        .setAction("com.nornera.android.engagement.9XH4P7RCQ1GUNZB8P4DV")
                        .setDescription("[Push Registration Recovery]")
                        .setInterval(RECOVERY_INTERVAL_MS)
                        .setLatency(RECOVERY_INTERVAL_MS)
                        .setMaxExecutionDelay(RECOVERY_INTERVAL_MS)
                        .setAlarmReceivingClass(InLocoEngagementReceiver.class);

        // Only API 26 and above get the job service class; older versions rely on the alarm
        // receiver alone.
        if (Validator.isAboveOrEqualsAndroid26())
        {
            builder.setJobServiceClass(EngagementReceiverJobService.class);
        }

        scheduler.schedule(builder.build());
    }

    protected void cancelRecovery()
    {
        // cancel is only called once isScheduled confirms the task exists.
        if (scheduler.isScheduled(823745856))
        {
            scheduler.cancel(823745856);
        }
    }

}
