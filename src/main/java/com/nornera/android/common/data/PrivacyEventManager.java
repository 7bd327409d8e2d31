/*
 * Builds a privacy event from the consent manager's current values and compares it with the copy
 * stored in preferences under last_privacy_event. When they differ, it stores the new event,
 * records the current time under last_event_timestamp and publishes the event on the bus. One
 * check is scheduled by start(). Further checks run on each PrivacyConsentChangedEvent or
 * ConsentsChangedEvent, but only once stop() has attached those subscriptions. The stored copy
 * passes through PrivacyConsentData and JSON, so comparisons are made against what survives that
 * round trip.
 */
package com.nornera.android.common.data;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.PreferenceCache;
import com.nornera.android.core.private_.TimeSource;

import org.json.JSONObject;

/**
 * Publishes a PrivacyEventData only when the current consent snapshot differs from the one last
 * persisted, and records when it did so.
 */
public class PrivacyEventManager implements LifecycleListener
{

  /**
   * Name of the preference entry that holds both keys below.
   */
  static final String MANAGER_NAME = "com.nornera.android.common.core.PrivacyEventManager";
  static final String LAST_PRIVACY_EVENT_KEY = "last_privacy_event";
  static final String LAST_EVENT_TIMESTAMP_KEY = "last_event_timestamp";

  private static final String logTag = Logger.getTag(PrivacyEventManager.class);
  private static final String className = PrivacyEventManager.class.getSimpleName();

  private final EventBus eventBus;
  private final ConsentManager consentManager;
  /**
   * Used only to read the current time when a changed event is saved.
   */
  private final TimeSource storage;

  /**
   * Both handlers run publishIfChanged on the SDK module and receive nothing until stop()
   * subscribes them.
   */
  EventSubscription<PrivacyConsentChangedEvent> consentChangeSubscription;
  EventSubscription<ConsentsChangedEvent> consentEventSubscription;

  private PrivacyEventManager(Builder builder)
  {
    consentManager = builder.consentManager;
    storage = builder.storage;
    eventBus = builder.eventBus;

    consentChangeSubscription = new EventSubscription<PrivacyConsentChangedEvent>(
        CommonModules.SDK, className, new EventHandler<PrivacyConsentChangedEvent>()
    {
      @Override
      public void handle(PrivacyConsentChangedEvent consentChangedEvent)
      {
        publishIfChanged();
      }
    }
    );
    consentEventSubscription = new EventSubscription<ConsentsChangedEvent>(
        CommonModules.SDK, className, new EventHandler<ConsentsChangedEvent>()
    {
      @Override
      public void handle(ConsentsChangedEvent consentsChangedEvent)
      {
        publishIfChanged();
      }
    }
    );
  }

  public void start()
  {
    // The first check is scheduled rather than run inline, so start() returns before any event can
    // be published.
    eventBus.schedule(className, CommonModules.SDK, new Runnable()
    {
      @Override
      public void run()
      {
        publishIfChanged();
      }
    });
  }

  private void publishIfChanged()
  {
    // The required flag is filled from local opt-out, and the status already folds in remote and
    // SDK opt-out by priority.
    PrivacyEventData privacyEvent = new PrivacyEventData
        .PrivacyEventBuilder()
        .setPrivacyConsentStatus(consentManager.getConsentStatus())
        .setPrivacyConsentRequired(consentManager.isLocalOptOut())
        .setUserConsent(consentManager.getConsentState())
        .setRemoteOptOut(consentManager.isRemoteOptOut())
        .setSdkOptOut(consentManager.isSdkOptOut())
        .build();
    boolean eventChanged = hasChanged(privacyEvent);
    if(eventChanged)
    {
      // The event and its timestamp are stored before the event is published, so the stored copy
      // already matches it when it goes out.
      saveLastEvent(privacyEvent);
      saveTimestamp(storage.getCurrentTimeMillis());
      eventBus.publish(privacyEvent);
    }
  }

  /**
   * A missing or unreadable stored event loads as null, so the first check after that counts as a
   * change.
   */
  private boolean hasChanged(PrivacyEventData newEvent)
  {
    PrivacyEventData lastEvent = loadLastEvent();
    return newEvent != null && !newEvent.equals(lastEvent);
  }

  private void saveLastEvent(PrivacyEventData newEvent)
  {
    if(newEvent != null)
    {
      try
      {
        // If serialising fails, the old entry is removed, so the next check finds no stored event
        // and publishes again.
        String newEventData = new PrivacyConsentData(newEvent).parseToJSON().toString();
        getPreferences().putString(LAST_PRIVACY_EVENT_KEY, newEventData).save();
      }
      catch (NetworkException exception)
      {
        getPreferences().remove(LAST_PRIVACY_EVENT_KEY).save();
      }
    }
  }

  private PrivacyEventData loadLastEvent()
  {
    // Any Throwable while reading or parsing clears the entry and yields null.
    try
    {
      String lastEventData = getPreferences().getString(LAST_PRIVACY_EVENT_KEY);
      JSONObject json = new JSONObject(lastEventData);
      return new PrivacyConsentData(json).toConsentState();
    }
    catch (Throwable throwable)
    {
      getPreferences().remove(LAST_PRIVACY_EVENT_KEY).save();
      return null;
    }
  }

  private void saveTimestamp(long currentTimeMillis)
  {
    getPreferences().putLong(LAST_EVENT_TIMESTAMP_KEY, currentTimeMillis).save();
  }

  private PreferenceCache.PreferenceEntry getPreferences()
  {
    try
    {
      // Looks the entry up on every call; on IllegalArgumentException the same lookup is tried
      // once more, and a second failure propagates to the caller.
      return PreferenceCache.getInstance(AppContext.get()).getEntry(MANAGER_NAME);
    }
    catch (IllegalArgumentException e)
    {
      return PreferenceCache.getInstance(AppContext.get()).getEntry(MANAGER_NAME);
    }
  }

  @Override
  public void stop()
  {
    eventBus.subscribe(PrivacyConsentChangedEvent.class, consentChangeSubscription);
    eventBus.subscribe(ConsentsChangedEvent.class, consentEventSubscription);
  }

  /**
   * Nothing is checked here; build passes on whatever was set, including nulls.
   */
  public static class Builder
  {

    private ConsentManager consentManager;
    private TimeSource storage;
    private EventBus eventBus;

    public Builder setConsentManager(ConsentManager consentManager){
      this.consentManager = consentManager;
      return this;
    }

    public Builder setStorage(TimeSource storage){
      this.storage = storage;
      return this;
    }

    public Builder setEventBus(EventBus eventBus){
      this.eventBus = eventBus;
      return this;
    }

    public PrivacyEventManager build() {
      return new PrivacyEventManager(this);
    }
  }
}
