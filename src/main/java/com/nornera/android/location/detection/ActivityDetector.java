/*
 * Wraps the Play services activity recognition client for two kinds of subscription: periodic
 * activity updates and activity transitions. start() decides once per call whether recognition can
 * be used, which needs both device support and a FOREGROUND session state; if it can, start()
 * creates the two PendingIntents and the client. The request methods need a successful start()
 * first; otherwise they report "not enabled" to the listener at once. Results reach the single
 * MonitorListener, on the WorkerThread given to start() when there is one, or else on the thread
 * that completes the Task.
 */
package com.nornera.android.location.detection;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.nornera.android.common.data.AppState;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.SystemUtils;
import com.nornera.android.core.util.WorkerThread;
import com.nornera.android.location.LocationIntents;

import java.util.List;
import java.util.Set;

public class ActivityDetector
{

  private static final String TAG = Logger.getTag(ActivityDetector.class);

  /**
   * Created only in start() when recognition is available, so it stays null until then; every
   * request and stop method checks it.
   */
  private ActivityRecognitionClient activityClient;

  /**
   * Recomputed on every start() call and false before the first one; all request and stop methods
   * do nothing, or report failure, while it is false.
   */
  private boolean enabled = false;

  /**
   * Kept so that removeActivityUpdates gets the same PendingIntent the request registered.
   */
  private PendingIntent activityIntent;

  /**
   * Kept so that removeActivityTransitionUpdates gets the same PendingIntent the transition
   * request registered.
   */
  private PendingIntent transitionIntent;

  /**
   * A single listener; while it is null every started and failed notification is dropped.
   */
  private MonitorListener listener;

  /**
   * Package-private so TransitionFailureListener can read it when a failure arrives; when null,
   * callbacks run directly on the Task's callback thread.
   */
  WorkerThread workerThread;

  /**
   * Stores the context globally through AppContext; every later method reads it back with
   * AppContext.get() and not from a field.
   */
  public ActivityDetector(Context context)
  {
    AppContext.setContext(context);
  }

  private boolean isActivityRecognitionAvailable()
  {
    // Both checks are needed, so a supported device with the app in the background still leaves
    // the detector disabled.
    return SystemUtils.isActivityRecognitionSupported(AppContext.get()) && isForegroundState();
  }

  private void notifyActivityUpdatesStarted()
  {
    if (listener != null)
    {
      listener.onActivityStarted();
    }
  }

  private void notifyTransitionUpdatesStarted()
  {
    if (listener != null)
    {
      listener.onTransitionStarted();
    }
  }

  private boolean isForegroundState()
  {
    // Calling equals on the constant means a null session state gives false instead of throwing.
    return AppState.FOREGROUND.equals(LocationServiceLocator.getSessionTracker().getState());
  }


  @SuppressLint("MissingPermission")
  public void stopActivityUpdates()
  {
    if (enabled && activityClient != null)
    {
      activityClient.removeActivityUpdates(activityIntent);
    }
  }

  @SuppressLint("MissingPermission")
  public void stopTransitionUpdates()
  {
    if (enabled && activityClient != null)
    {
      activityClient.removeActivityTransitionUpdates(transitionIntent);
    }
  }

  public void start(WorkerThread workerThread)
  {
    this.workerThread = workerThread;
    // When this is false the intents and client are left as they are, but the enabled flag alone
    // makes every request and stop a no-op.
    enabled = isActivityRecognitionAvailable();
    if (enabled)
    {
      activityIntent = LocationIntents.getActivityUpdatesPendingIntent(AppContext.get());
      transitionIntent = LocationIntents.getActivityTransitionsPendingIntent(AppContext.get());
      activityClient = ActivityRecognition.getClient(AppContext.get());
    }
  }

  public void stop()
  {
    stopActivityUpdates();
  }

  @SuppressLint("MissingPermission")
  public boolean requestActivityUpdates(long minFrequencyMs)
  {
    if (enabled && activityClient != null)
    {
      // minFrequencyMs is passed straight through as the detection interval for the stored
      // activityIntent.
      Task<Void> attempt = activityClient.requestActivityUpdates(minFrequencyMs, activityIntent);
      attempt.addOnSuccessListener(new OnSuccessListener<Void>() {
        @Override
        public void onSuccess(Void aVoid)
        {
          // workerThread is read when the callback fires, so a start() call made while the request
          // is pending decides which thread notifies.
          if (workerThread != null)
          {
            workerThread.post(new Runnable() {
              @Override
              public void run()
              {
                notifyActivityUpdatesStarted();
              }
            });
          }
          else
          {
            notifyActivityUpdatesStarted();
          }
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(final Exception e)
        {
          if (workerThread != null)
          {
            workerThread.post(new Runnable() {
              @Override
              public void run()
              {
                // The exception is declared final so that the posted Runnable can capture it.
                notifyActivityFailed(e.getMessage());
              }
            });
          }
          else
          {
            notifyActivityFailed(e.getMessage());
          }
        }
      });
      return true;
    }
    // Reached whenever start() was not called or found recognition unavailable; the listener hears
    // of the failure synchronously, before this method returns false.
    notifyActivityFailed("not enabled");
    return false;
  }

  @SuppressLint("MissingPermission")
  public void requestTransitionUpdates(final Set<SdkActivityTransition> request, ActivityResultParser parser) {
    if (enabled && activityClient != null)
    {
      List<ActivityTransition> transitions = parser.toTransitions(request);
      ActivityTransitionRequest transitionRequest = new ActivityTransitionRequest(transitions);
      // The failure listener attached below keeps the original request set, so onTransitionFailed
      // gives the caller back exactly what it asked for.
      Task<Void> task = activityClient.requestActivityTransitionUpdates(transitionRequest, transitionIntent);
      task.addOnSuccessListener(new OnSuccessListener<Void>() {
        @Override
        public void onSuccess(Void aVoid)
        {
          if (workerThread != null)
          {
            workerThread.post(new Runnable() {
              @Override
              public void run()
              {
                notifyTransitionUpdatesStarted();
              }
            });
          }
          else
          {
            notifyTransitionUpdatesStarted();
          }
        }
      }).addOnFailureListener(new TransitionFailureListener(this, request));
    }
    else
    {
      // Synchronous failure, reported with the same request set that was passed in.
      notifyTransitionFailed(request, "not enabled");
    }
  }

  public void setListener(MonitorListener listener)
  {
    this.listener = listener;
  }

  private void notifyActivityFailed(String message)
  {
    if (listener != null)
    {
      listener.onActivityFailed();
    }
  }

  private void notifyTransitionFailed(Set<SdkActivityTransition> request, String message)
  {
    if (listener != null)
    {
      listener.onTransitionFailed(request);
    }
  }

  /**
   * Receives the outcome of each request, possibly on the worker thread; each failure callback
   * matches one request call.
   */
  public interface MonitorListener
  {

    void onActivityStarted();

    void onTransitionStarted();

    void onActivityFailed();

    void onTransitionFailed(Set<SdkActivityTransition> request);

  }

  /**
   * Holds the detector and the requested set so that a later Task failure can report the same set
   * back; the worker thread is looked up on the detector when the failure happens.
   */
  class TransitionFailureListener implements OnFailureListener
  {

    final ActivityDetector detector;

    final Set<SdkActivityTransition> transitions;

    TransitionFailureListener(ActivityDetector detector,
                              Set<SdkActivityTransition> transitions)
    {
      this.detector = detector;
      this.transitions = transitions;
    }

    @Override
    public void onFailure(Exception e)
    {
      if (detector.workerThread != null)
      {
        // Posting keeps failure callbacks on the same thread as the success callbacks.
        detector.workerThread.post(new TransitionFailureRunnable(this, e));
      }
      else
      {
        detector.notifyTransitionFailed(transitions, e.getMessage());
      }
    }

    /**
     * Carries the listener and the exception over to the worker thread.
     */
    class TransitionFailureRunnable implements Runnable
    {

      final TransitionFailureListener listener;

      final Exception e;

      TransitionFailureRunnable(TransitionFailureListener listener, Exception e)
      {
        this.listener = listener;
        this.e = e;
      }

      @Override
      public void run()
      {
        listener.detector.notifyTransitionFailed(listener.transitions, e.getMessage());
      }
    }
  }

}
