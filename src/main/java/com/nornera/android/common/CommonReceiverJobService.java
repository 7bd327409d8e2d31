/*
 * Job service that, while the SDK guard is enabled, turns the job's parameters into an intent and
 * passes it to the shared CommonReceiver handler, reporting the job finished at once.
 */
package com.nornera.android.common;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.nornera.android.core.SdkGuard;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.JobSchedulerHelper;

@ApiAccess
public class CommonReceiverJobService extends JobService {

    private static final String TAG = Logger.getTag(CommonReceiverJobService.class);

    private CommonReceiver receiverHandler;

    @Override
    public boolean onStartJob(JobParameters params) {
        if (!SdkGuard.isEnabled()) {
            return false;
        }

        // The handler is fetched on the first job and kept for later jobs on this instance.
        if (receiverHandler == null) {
            receiverHandler = CommonReceiver.getInstance();
        }
        // Null stands where the broadcast receiver passes its goAsync pending result.
        receiverHandler.handleReceive(this, JobSchedulerHelper.toIntent(params), null);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
