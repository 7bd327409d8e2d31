/*
 * Sends a registration_event when registration properties or privacy consent change, or when
 * schedule is called, and skips the send if the same registration went out recently. reset
 * subscribes both change listeners to the EventBus, and each event runs sendRegistration. That
 * method builds the current Registration, compares it with the stored one and its timestamp, takes
 * a new version from storage, and hands the event to EventSender. Completion and error callbacks
 * are posted back onto the dispatcher's SDK queue. On success they store the registration and
 * timestamp and cancel recovery; on failure they schedule recovery.
 */
package com.nornera.android.common.data;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.private_.ValidationException;

import java.util.concurrent.TimeUnit;

public class RegistrationSender
    implements RecoveryScheduler
{

  private final static String TAG   = Logger.getTag(RecoveryScheduler.class);
  private final static String simpleName = RegistrationSender.class.getSimpleName();

  /**
   * Seven days. An unchanged registration is sent again only when its stored timestamp is reported
   * older than this.
   */
  static final long           REGISTRATION_RESEND_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(7);

  private final RegistrationStorage        registrationStorage;
  private final RegistrationProperties     properties;
  private final ErrorReporter              logger;
  private final TimeSource                 timeHelper;

  private final RequestParamsSource        registrationProvider;
  private final EventBus                   dispatcher;
  private final EventSender                eventSender;

  private final RegistrationRecovery          registrationState;
  final EventSubscription<RegistrationPropertiesChangedEvent> propertiesChangedListener;
  final EventSubscription<PrivacyConsentChangedEvent>registrationChangedListener;

  public RegistrationSender(Builder builder)
  {
    this.dispatcher = builder.dispatcher;
    this.registrationStorage = builder.registrationStorage;
    this.properties = builder.properties;
    this.registrationProvider = builder.registrationProvider;
    this.timeHelper = builder.timeHelper;
    this.eventSender = builder.eventSender;
    this.logger = builder.logger;
    this.registrationState = builder.registrationState;
    // Both listeners ignore the event contents and rebuild the registration from current sources.
    // They take effect only after reset subscribes them.
    this.propertiesChangedListener = new EventSubscription<>(CommonModules.SDK, simpleName, new EventHandler<RegistrationPropertiesChangedEvent>()
    {
      @Override
      public void handle(RegistrationPropertiesChangedEvent event)
      {
        sendRegistration();
      }
    });
    this.registrationChangedListener = new EventSubscription<>(CommonModules.SDK, simpleName, new EventHandler<PrivacyConsentChangedEvent>()
    {
      @Override
      public void handle(PrivacyConsentChangedEvent event)
      {
        sendRegistration();
      }
    });
  }

  private void sendRegistration()
  {
    try
    {
      final UserRequestParams deviceInfo = registrationProvider.createUserRequestParams();
      // Assembled from the current device parameters and a copy of all properties, so it reflects
      // state at send time rather than the event that triggered it.
      final Registration registration = new Registration.Builder()
          .setAdTrackingEnabled(deviceInfo.getAdTrackingEnabled())
          .setConsentState(deviceInfo.getPrivacyConsent())
          .setProperties(properties.getAllProperties())
          .build();

      // Skip sending when the registration is unchanged and was sent recently
      Registration cachedRegistration = registrationStorage.getRegistration();
      // Sends only when there is no stored registration, when the stored one differs from the new
      // one, or when timeHelper reports the stored timestamp older than seven days.
      if(cachedRegistration != null && cachedRegistration.equals(registration) && !timeHelper.isOlderThan(registrationStorage.getTimestamp(), REGISTRATION_RESEND_INTERVAL_MILLIS))
      {
        return;
      }

      // The version is incremented before sending, so a failed send still uses up a number and the
      // next attempt gets a higher one.
      final RegistrationRequest request = new RegistrationRequest(registration, registrationStorage.incrementVersion());
      // The casts restore the RegistrationEvent.Builder type after setters inherited from the base
      // builder, so that create can be called.
      RegistrationEvent registrationEvent = ((RegistrationEvent.Builder) ((RegistrationEvent.Builder) new RegistrationEvent.Builder()
          .setRequest(request)
          .setDeviceInfo(deviceInfo))
          .setTimestamp(timeHelper.getCurrentTimeMillis())).create();

      eventSender.send(registrationEvent.buildEvent(),  new EventCallback()
      {
        @Override
        public void onComplete()
        {
          // Storage updates and recovery cancellation run as a task on the same SDK queue that
          // schedule uses for sendRegistration, not inside the callback itself.
          dispatcher.schedule(simpleName, CommonModules.SDK, new Runnable()
          {
            @Override
            public void run()
            {
              // The registration is stored only after a successful send, so an unsent registration
              // never satisfies the skip check in sendRegistration.
              registrationStorage.setRegistration(registration);
              registrationStorage.setTimestamp(timeHelper.getElapsedRealtime());
              registrationState.cancelRecovery();
              DevLogger.i("Event sent: registration_event");
            }
          });
        }

        @Override
        public void onError(final com.nornera.android.core.private_.ApiException exception)
        {
          dispatcher.schedule(simpleName, CommonModules.SDK, new Runnable()
          {
            @Override
            public void run()
            {
              DevLogger.w("Failed to send event: registration_event");
              // Nothing is stored on failure, so the next trigger finds no match and sends again.
              registrationState.scheduleRecovery();
              reportError(exception);
            }
          });
        }
      });
    }
    catch (Throwable e)
    {
      // Any failure while building or sending is swallowed here and passed to reportError.
      reportError(e);
    }
  }

  @Override
  public void schedule()
  {
    // Runs sendRegistration on the SDK queue, subject to the same recent-send check.
    this.dispatcher.schedule(simpleName, CommonModules.SDK, new Runnable()
    {
      @Override
      public void run()
      {
        sendRegistration();
      }
    });
  }

  @Override
  public void cancel()
  {
    this.dispatcher.schedule(simpleName, CommonModules.SDK, new Runnable()
    {
      @Override
      public void run()
      {
        sendRegistration();
      }
    });
  }

  @Override
  public void reset()
  {
    // Nothing is sent in response to property or consent changes until this has run.
    this.dispatcher.subscribe(RegistrationPropertiesChangedEvent.class, this.propertiesChangedListener);
    this.dispatcher.subscribe(PrivacyConsentChangedEvent.class, this.registrationChangedListener);
  }

  private void reportError(Throwable error)
  {
    // Only ValidationException is reported; other errors are dropped without logging.
    if(error instanceof ValidationException)
    {
      logger.logError(TAG, error, CommonModules.SDK);
    }
  }

  /**
   * Collects the collaborators. build passes whatever was set, including nulls, straight to the
   * constructor.
   */
  public static class Builder
  {

    private EventBus                      dispatcher;
    private RegistrationStorage           registrationStorage;
    private RegistrationProperties        properties;
    private TimeSource                    timeHelper;
    private RequestParamsSource           registrationProvider;
    private EventSender                   eventSender;
    private ErrorReporter                 logger;
    private RegistrationRecovery             registrationState;

    public Builder setDispatcher(EventBus dispatcher)
    {
      this.dispatcher = dispatcher;
      return this;
    }

    public Builder setRegistrationStorage(RegistrationStorage registrationStorage)
    {
      this.registrationStorage = registrationStorage;
      return this;
    }

    public Builder setRegistrationProvider(RequestParamsSource registrationProvider)
    {
      this.registrationProvider = registrationProvider;
      return this;
    }

    public Builder setTimeHelper(TimeSource timeHelper)
    {
      this.timeHelper = timeHelper;
      return this;
    }

    public Builder setLogger(ErrorReporter logger)
    {
      this.logger = logger;
      return this;
    }

    public Builder setEventSender(EventSender sender)
    {
      this.eventSender = sender;
      return this;
    }

    public Builder setRegistrationState(RegistrationRecovery registrationState)
    {
      this.registrationState = registrationState;
      return this;
    }

    public Builder setProperties(RegistrationProperties properties)
    {
      this.properties = properties;
      return this;
    }

    public RegistrationSender build()
    {
      return new RegistrationSender(this);
    }
  }
}
