/*
 * Handles a scheduled location job in the calling thread: if the SDK guard allows it, the job
 * parameters become an intent that is passed to a LocationReceiverHandler fetched once and then
 * cached per instance.
 */
package com.nornera.android.location;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.nornera.android.core.SdkGuard;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.JobSchedulerHelper;
import com.nornera.android.core.log.Logger;

/**
 * Service used to receive location information
 */
@ApiAccess
public class LocationReceiverJobService extends JobService
{
  private static final String TAG = Logger.getTag(LocationReceiverJobService.class); //$NON-NLS-1$

  private LocationReceiverHandler receiverHandler;

  @Override
  public boolean onStartJob(final JobParameters params)
  {
    if(!SdkGuard.isEnabled())
    {
      return false;
    }
    if (receiverHandler == null)
    {
      receiverHandler = LocationReceiverHandler.getInstance();
    }
    receiverHandler.handle(this, JobSchedulerHelper.toIntent(params), null);
    // False because handle has already run within this call, so the job has no work left.
    return false;
  }

  @Override
  public boolean onStopJob(JobParameters params)
  {
    return false;
  }
}
