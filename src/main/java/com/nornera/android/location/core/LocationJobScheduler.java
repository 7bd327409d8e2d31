/*
 * Implements LocationJobController on a TaskScheduler. It describes one daily repeating task and
 * cancels that task, or an older legacy task, by id. schedule builds a TaskInfo whose interval,
 * latency and maximum execution delay are all one day. It always names LocationReceiver as the
 * alarm receiver.
 */
package com.nornera.android.location.core;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.TaskInfo;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationIntents;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.LocationReceiverJobService;

import java.util.concurrent.TimeUnit;

public class LocationJobScheduler implements LocationJobController {
    private static final String TAG = Logger.getTag(LocationJobScheduler.class);

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, used for all three timing settings.
     */
    static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    private TaskScheduler jobScheduler;

    public LocationJobScheduler(Context context, TaskScheduler jobScheduler) {
        // Storing the context globally is a side effect, so merely constructing this scheduler
        // sets AppContext.
        AppContext.setContext(context);
        this.jobScheduler = jobScheduler;
    }

    @Override
    public void schedule() {
        TaskInfo.TaskInfoBuilder jobBuilder = new TaskInfo.TaskInfoBuilder()
                .setId(823745845)
                .setAction("com.nornera.android.location.MSY0AJP77I4S62CTELCR")
                .setDescription(LocationIntents.describe("com.nornera.android.location.MSY0AJP77I4S62CTELCR"))
                .setInterval(ONE_DAY_MILLIS)
                .setLatency(ONE_DAY_MILLIS)
                .setMaxExecutionDelay(ONE_DAY_MILLIS)
                .setAlarmReceivingClass(LocationReceiver.class);

        // From API 26 the task also names a job service class. Below that, only the alarm receiver
        // class is set.
        if (Validator.isAboveOrEqualsAndroid26()) {
            jobBuilder.setJobServiceClass(LocationReceiverJobService.class);
        }

        jobScheduler.schedule(jobBuilder.build());
    }

    @Override
    public void cancelLegacy() {
        // The legacy id differs from the id schedule uses, so this never removes the current daily
        // task.
        jobScheduler.cancel(22);
    }

    @Override
    public void cancel() {
        // Same id as in schedule, so this removes exactly the task schedule registers.
        jobScheduler.cancel(823745845);
    }
}
