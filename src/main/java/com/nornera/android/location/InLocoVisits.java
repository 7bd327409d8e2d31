package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.common.core.SdkInitializer;
import com.nornera.android.common.core.TaskCallback;
import com.nornera.android.common.data.SdkOptionsManager;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.RunnableProcessor;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.authentication.AuthenticationRegisterListener;
import com.nornera.android.location.authentication.AuthenticationRegistrar;
import com.nornera.android.location.detection.CheckInEventFactory;
import com.nornera.android.location.detection.LocationServiceLocator;
import com.nornera.android.location.detection.NamedEventFactory;

import java.util.Map;

/**
 * Entry point for the location tracking capabilities: enabling or disabling tracking,
 * registering check-ins, tracking localized events and registering authentication events.
 */
@ApiAccess
public class InLocoVisits
{
  /**
   * Registers a new authentication event.
   *
   * @param context      the application context
   * @param reCaptchaToken reCaptcha token
   * @param attestationToken device attestation token
   * @param listener          listener to receive status about the registration result
   */
  public static void registerAuthenticationEvent(Context context, final String reCaptchaToken, final String attestationToken, final AuthenticationRegisterListener listener)
  {
    // Every failure, including a null token, is caught and logged, so this method never throws to
    // the caller.
    try
    {
      Validator.notNull(reCaptchaToken, "reCaptchaToken");
      Validator.notNull(attestationToken, "attestationToken");
      // Registration runs only after initialization succeeds; finish is the path taken when it
      // doesn't.
      SdkInitializer.initWithCallback(context, new TaskCallback()
      {
        @Override
        public void execute()
        {
          // The registrar call is moved to the background pool so the init callback thread isn't
          // held by network or storage work.
          TaskRunner.builder()
              .setExecutor(ThreadPools.getBackgroundPool())
              .step(new RunnableProcessor()
              {
                @Override
                public void execute()
                {
                  AuthenticationRegistrar registrar = LocationServiceLocator.getAuthenticator();
                  registrar.register(reCaptchaToken, attestationToken, listener);
                }
              })
              .start();
        }

        @Override
        public void finish()
        {
          DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
        }
      });
    }
    catch (Throwable t)
    {
      DevLogger.w("could not register authentication event", t);
    }
  }

  /**
   * Registers a check-in to the specified place.
   *
   * @param context a context
   * @param checkIn   checkin information
   */
  public static void registerCheckIn(Context context, final CheckIn checkIn)
  {
    try
    {
      // A null check-in is rejected here; its fields are not checked, so a check-in with null
      // place id still goes on.
      Validator.notNull(checkIn, "checkIn");
      SdkInitializer.initWithCallback(context, new TaskCallback()
      {
        @Override
        public void execute()
        {
          TaskRunner.builder()
              .setExecutor(ThreadPools.getBackgroundPool())
              .step(new RunnableProcessor()
              {
                @Override
                public void execute()
                {
                  // Get a session manager and register a new event
                  LocationServiceLocator.getRequestManager().registerEvent(new CheckInEventFactory(checkIn));
                }
              })
              .start();
        }

        @Override
        public void finish()
        {
          DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
        }
      });
    }
    catch (Throwable t)
    {
      DevLogger.w("Could not register check-in", t);
    }
  }

  /**
   * Enables or disables location tracking at runtime.
   *
   * @param context a context
   * @param enabled flag indicating if tracking should be enabled or disabled.
   */
  public static void setEnabled(Context context, final boolean enabled)
  {
    // Called outside any try block, so a null context throws NullPointerException to the caller,
    // unlike the other methods here.
    final Context appContext = context.getApplicationContext();

    SdkInitializer.initWithCallback(context, new TaskCallback()
    {
      @Override
      public void execute()
      {
        // The shared option is saved first and the visits manager is updated afterwards on the
        // background pool, so the two happen in that order.
        SdkOptionsManager.getInstance(appContext).setLocationTrackingEnabledAtRuntime(enabled);

        setLocallyEnabledAtRuntime(enabled);
      }

      @Override
      public void finish()
      {
        DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
      }
    });

  }

  private static void setLocallyEnabledAtRuntime(final boolean enabled)
  {

    TaskRunner.builder()
        .setExecutor(ThreadPools.getBackgroundPool())
        .step(new RunnableProcessor()
        {
          @Override
          public void execute()
          {
            // Get the visits manager and call the local property setter
            LocationServiceLocator.getLocationToggle().setEnabled(enabled);
          }
        })
        .start();
  }

  /**
   * Publishes a named event.
   *
   * @param context : the application context
   * @param eventName         event identifier
   */
  public static void trackLocalizedEvent(Context context, String eventName)
  {
    // Delegates with null parameters, meaning the event has no extra data.
    trackLocalizedEvent(context, eventName, null);
  }

  /**
   * Publishes a named event.
   *
   * @param context : the application context
   * @param eventName         event identifier
   * @param parameters        optional event parameters
   */
  public static void trackLocalizedEvent(Context context, final String eventName, final Map<String,
      String> parameters)
  {
    try
    {
      // Only the name is required; parameters may be null.
      Validator.notNull(eventName, "eventName");

      SdkInitializer.initWithCallback(context, new TaskCallback()
      {
        @Override
        public void execute()
        {

          TaskRunner.builder()
              .setExecutor(ThreadPools.getBackgroundPool())
              .step(new RunnableProcessor()
              {
                @Override
                public void execute()
                {
                  // Get a session manager and register a new event
                  LocationServiceLocator.getRequestManager().registerEvent(new NamedEventFactory(eventName, parameters));
                }
              })
              .step(new RunnableProcessor()
              {
                @Override
                public void execute()
                {
                  DevLogger.i("Event logged successfully: " + eventName + " " + parameters);
                }
              })
              .start();
        }

        @Override
        public void finish()
        {
          DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
        }
      });
    }
    catch (Throwable t)
    {
      // eventName may be null in this message if the notNull check is what failed.
      DevLogger.w("Could not track event " + eventName, t);
    }
  }
}
