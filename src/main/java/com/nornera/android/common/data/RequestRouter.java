/*
 * Implements RequestFactory by testing the event's runtime type in a fixed order and handing it to
 * the matching payload builder, whose buildEvent result is returned. Any type not listed yields
 * null.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.TimeSource;

/**
 * Maps each kind of BusEvent to its payload builder. Every payload is stamped with device info
 * and a timestamp taken once per call.
 */
public class RequestRouter implements RequestFactory
{
  /**
   * Called on every buildRequest, even when the event matches no branch, and called twice for
   * privacy events.
   */
  private RequestParamsSource configProvider;
  private TimeSource clock;

  public RequestRouter(RequestParamsSource configProvider, TimeSource clock)
  {
    this.configProvider = configProvider;
    this.clock = clock;
  }

  @Override
  public Event buildRequest(BusEvent event)
  {
    // Both values are read before any type test, so an unmatched event still costs one params
    // build and one clock read. Every branch shares the one timestamp.
    UserRequestParams data = configProvider.createUserRequestParams();
    long timestamp = clock.getCurrentTimeMillis();

    // The checks run top to bottom, so an object that is an instance of more than one listed type
    // goes to the first match.
    if(event instanceof SessionStartedEvent)
    {
      // Session start carries no event fields; only device info and the timestamp are set, as in
      // the first-opening branch below.
      return new AppOpenEvent.Builder()
        .setDeviceInfo(data)
        .setTimestamp(timestamp)
        .create()
        .buildEvent();
    }

    if(event instanceof BackupDetectionEvent)
    {
      // Unlike the other branches, this builder comes from a static builder() method, and the
      // whole event is passed in as the backup state.
      return BackupDetectionEventPayload.builder()
        .setDeviceInfo(data)
        .setTimestamp(timestamp)
        .setBackupState((BackupDetectionEvent) event)
        .create()
        .buildEvent();
    }

    if(event instanceof CustomEvent)
    {
      return new CustomEventPayload.Builder()
        .setDeviceInfo(data)
        .setTimestamp(timestamp)
        .setCustomEventData((CustomEvent) event)
        .create()
        .buildEvent();
    }

    if(event instanceof DependenciesInfoEvent)
    {
      return new DependenciesInfoEventPayload.Builder()
        .setDeviceInfo(data)
        .setTimestamp(timestamp)
        .setDependencies((DependenciesInfoEvent) event)
        .create()
        .buildEvent();
    }

    if(event instanceof GeneralDataEvent)
    {
      return new GeneralDataEventPayload.Builder()
        .setDeviceInfo(data)
        .setTimestamp(timestamp)
        .setGeneralData((GeneralDataEvent)event)
        .create()
        .buildEvent();
    }

    if(event instanceof IrregularityEvent)
    {
      // This builder ends with buildPayload instead of create before buildEvent.
      return new IrregularityEventPayload.IrregularityEventPayloadBuilder()
        .setDeviceInfo(data)
        .setTimestamp(timestamp)
        .setEvent((IrregularityEvent)event)
        .buildPayload()
        .buildEvent();
    }

    if(event instanceof FirstOpeningEventData)
    {
      return new FirstOpeningEvent.Builder()
        .setDeviceInfo(data)
        .setTimestamp(timestamp)
        .create()
        .buildEvent();
    }

    if(event instanceof PrivacyEventData)
    {
      // Privacy events take params from createUserRequestParams(false); the params read at the top
      // go unused here.
      UserRequestParams dataWithoutVolatile = configProvider.createUserRequestParams(false);
      return new PrivacyEvent.Builder()
        .setDeviceInfo(dataWithoutVolatile)
        .setTimestamp(timestamp)
        .setPrivacyData((PrivacyEventData)event)
        .create()
        .buildEvent();
    }

    if(event instanceof RequestPerformedEvent)
    {
      return new RequestPerformedEventPayload.Builder()
        .setDeviceInfo(data)
        .setTimestamp(timestamp)
        .setRequestData((RequestPerformedEvent)event)
        .create()
        .buildEvent();
    }

    if(event instanceof SchedulerTriggeredEvent)
    {
      return new SchedulerTriggeredEventPayload.Builder()
        .setDeviceInfo(data)
        .setTimestamp(timestamp)
        .setSchedulerData((SchedulerTriggeredEvent)event)
        .create()
        .buildEvent();
    }

    if(event instanceof ScreenViewEventData)
    {
      return new ScreenViewEvent.Builder()
        .setDeviceInfo(data)
        .setTimestamp(timestamp)
        .setScreenViewData((ScreenViewEventData)event)
        .create()
        .buildEvent();
    }

    if(event instanceof SdkInitializationTimeEvent)
    {
      return new SdkInitializationTimeEventPayload.Builder()
        .setDeviceInfo(data)
        .setTimestamp(timestamp)
        .setSdkInitData((SdkInitializationTimeEvent)event)
        .create()
        .buildEvent();
    }

    if(event instanceof StorageOperationEvent)
    {
      return new StorageOperationEventPayload.Builder()
        .setDeviceInfo(data)
        .setTimestamp(timestamp)
        .setStorageData((StorageOperationEvent)event)
        .create()
        .buildEvent();
    }

    if(event instanceof UserSessionEventData)
    {
      return new UserSessionEvent.Builder()
        .setDeviceInfo(data)
        .setTimestamp(timestamp)
        .setSessionData((UserSessionEventData)event)
        .create()
        .buildEvent();
    }

    // A null event also lands here, since instanceof is false for null, so any caller that uses
    // the result must handle null.
    return null;
  }
}
