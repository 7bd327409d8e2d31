/*
 * Runs location work as a scheduled job. Both job callbacks check the SDK guard, then post the
 * real work to the SDK looper dispatcher and return at once. Starting sets the running flag,
 * fetches the event bus and error reporter, broadcasts and publishes a started event, and hands
 * the location provider a fixed action. Stopping broadcasts and publishes a stopped event and
 * clears the flag. A failure in posted work goes to uncaughtException.
 */
package com.nornera.android.location;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.ErrorReporter;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.core.SdkGuard;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Processor;
import com.nornera.android.core.private_.RunnableProcessor;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.location.core.LocationModules;
import com.nornera.android.location.detection.LocationServiceLocator;
import com.nornera.android.location.detection.ServiceStateBroadcaster;
import com.nornera.android.location.detection.ServiceStartedEvent;
import com.nornera.android.location.detection.ServiceStoppedEvent;

/**
 * Service used to receive location information
 */
public class LocationJobService extends JobService
{

  private static final String TAG = Logger.getTag(LocationJobService.class); //$NON-NLS-1$

  /**
   * Static, so every instance shares it and isJobServiceRunning reads it. It changes only inside
   * posted work, so it can lag behind the callbacks.
   */
  private static boolean running = false;

  private EventBus eventStream;
  private ErrorReporter errorNotifier;

  /**
   * Check if the service is running
   *
   * @return Flag indicating if the service is running
   */
  public static boolean isJobServiceRunning()
  {
    return running;
  }

  /**
   * Wraps one step in a TaskRunner on the looper dispatcher; the caller does not wait for it to
   * run.
   */
  private static void postToInLocoThread(final Processor processor)
  {
    TaskRunner.builder()
            .setExecutor(ThreadPools.getLooperDispatcher())
            .step(processor)
            .start();
  }

  private void uncaughtException(Throwable t, JobParameters jobParameters)
  {
    try
    {
      // Notify that something went wrong
      if (eventStream != null)
      {
        eventStream.publish(new ServiceStoppedEvent());
      }
      else
      {
        // With no event bus there is nobody to hear a stopped event, so the job is finished
        // directly; false asks the scheduler not to reschedule it.
        jobFinished(jobParameters, false);
      }
      errorNotifier.logError(TAG, t, LocationModules.LOCATION_MODULE);
    }
    catch (Throwable ignored)
    {
    }
  }

  @Override
  public boolean onStartJob(final JobParameters params)
  {

    if (!SdkGuard.isEnabled())
    {
      return false;
    }

    // Start the service work on the SDK thread
    postToInLocoThread(new RunnableProcessor()
    {

      @Override
      public void execute()
      {
        try
        {
          running = true;

          // Get an event stream
          eventStream = ComponentLocator.getEventBus();
          errorNotifier = ComponentLocator.getErrorReporter();

          ServiceStateBroadcaster.Notifier.notifyStarted(getApplicationContext());

          // Notify that we were created
          eventStream.publish(new ServiceStartedEvent());
          LocationServiceLocator.getLocationProvider().handleAction("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B", null);
        }
        catch (Throwable t)
        {
          uncaughtException(t, params);
        }
      }
    });


    // True tells the scheduler the job is still running after this returns, because its work
    // happens later on the dispatcher thread.
    return true;
  }

  @Override
  public boolean onStopJob(final JobParameters params)
  {
    if (!SdkGuard.isEnabled())
    {
      return false;
    }

    postToInLocoThread(new RunnableProcessor()
    {
      @Override
      public void execute()
      {
        try
        {
          ServiceStateBroadcaster.Notifier.notifyStopped(getApplicationContext());

          eventStream.publish(new ServiceStoppedEvent());

          running = false;
        }
        catch (Throwable t)
        {
          uncaughtException(t, params);
        }
      }
    });

    // False asks the scheduler not to retry the job after it is stopped.
    return false;
  }


}
