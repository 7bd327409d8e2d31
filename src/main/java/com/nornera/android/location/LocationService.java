/*
 * Plain Android service that drives location work from start intents. Each lifecycle callback
 * checks the SDK guard first and then posts its work to the SDK looper dispatcher. Creation
 * fetches the event bus and announces a start. Each start command forwards the intent's action and
 * extras to the location provider once the location module is ready. Destruction announces a stop.
 * A failure in posted work goes to uncaughtException, which reports the error and either publishes
 * a stopped event or stops the service.
 */
package com.nornera.android.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.core.AppContext;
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

@SuppressLint("Registered")
public class LocationService extends Service
{
  private static final String TAG = Logger.getTag(LocationService.class);

  private EventBus eventStream;

  private static void postToInLocoThread(final Processor processor)
  {
    TaskRunner.builder()
            .setExecutor(ThreadPools.getLooperDispatcher())
            .step(processor)
            .start();
  }

  /**
   * A stopped event is published when the bus exists; without one, stopSelf ends the service
   * directly. Errors thrown while reporting are swallowed, so nothing escapes the dispatcher
   * thread.
   */
  private void uncaughtException(Throwable t)
  {
    try
    {
      // Notify that something went wrong
      if(eventStream != null)
      {
        eventStream.publish(new ServiceStoppedEvent());
      }
      else
      {
        stopSelf();
      }
      ComponentLocator.getErrorReporter().logError(TAG, t, LocationModules.LOCATION_MODULE);
    }
    catch (Throwable ignored)
    {
    }
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    if(!SdkGuard.isEnabled())
    {
      stopSelf();
      return;
    }

    // Start the service work on the SDK thread
    postToInLocoThread(new RunnableProcessor()
    {

      @Override
      public void execute()
      {
        try
        {
          // Get an event stream
          eventStream = ComponentLocator.getEventBus();

          ServiceStateBroadcaster.Notifier.notifyStarted(getApplicationContext());

          // Notify that we were created
          eventStream.publish(new ServiceStartedEvent());
        }
        catch(Throwable t)
        {
          uncaughtException(t);
        }
      }
    });
  }

  @Override
  public void onDestroy()
  {

    if(!SdkGuard.isEnabled())
    {
      return;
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
        }
        catch(Throwable t)
        {
          uncaughtException(t);
        }
      }
    });


    // Runs right after posting, so the notify and publish step executes only after the service has
    // been destroyed.
    super.onDestroy();
  }

  @Override
  public int onStartCommand(final Intent startIntent, int flags, final int startId)
  {
    if(!SdkGuard.isEnabled())
    {
      stopSelf();
      return START_NOT_STICKY;
    }

    postToInLocoThread(new RunnableProcessor()
    {
      @Override
      public void execute()
      {
        try
        {
          if(LocationModules.LOCATION_MODULE.isReady())
          {

            AppContext.setContext(getApplicationContext());

            // Check if we have an intent
            if(startIntent != null)
            {

              // A null intent, or one without an action, does nothing beyond storing the context.
              String action = startIntent.getAction();
              if(action != null)
              {
                LocationServiceLocator.getLocationProvider().handleAction(action, startIntent.getExtras());
              }
            }
          }
          else
          {
            // When the module is not ready, the service announces a stop and ends itself instead
            // of handling the action; this uses the bus set by the creation task.
            eventStream.publish(new ServiceStoppedEvent());
            stopSelf();
          }
        }
        catch(Throwable t)
        {
          uncaughtException(t);
        }
      }
    });


    // START_NOT_STICKY: if the system kills the process, the service is not recreated just to
    // resume.
    return START_NOT_STICKY;
  }


  @Override
  public IBinder onBind(Intent intent)
  {
    // Null means the service cannot be bound, only started.
    return null;
  }
}
