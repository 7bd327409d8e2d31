/*
 * Event-bus service that turns activity recognition events and scan replies (StateRequest) into
 * activity-state transitions and into Visit events marked "arrival", "departure" or
 * "localization". cancel() subscribes the config and permission listeners and restores the last
 * transition from stateStore; onResume(), or a permission change, then subscribes to scan replies
 * and starts detection once config, consent and permission all allow it. Each reply is resolved
 * against lastTransition by VisitsStateResolver; the transition is dispatched and persisted when
 * shouldPublish allows. CacheEntry gates requestStateUpdate so that at most one scan request is in
 * flight. onStop() unsubscribes and clears the in-memory state.
 */
package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.common.data.ConsentManager;
import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.SessionTracker;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.location.core.LocationInfoProvider;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class VisitsDetectionController
    extends BaseLocationService
{

  private static final String TAG = Logger.getTag(VisitsDetectionController.class);

  /**
   * Every setter is optional for the builder, but the constructor reads the config from
   * sessionHelper, so it must be set before build(); consentManager, permissions, stateStore,
   * timeSource, sessionTracker and locationInfoProvider are used later without null checks.
   */
  public static class Builder
  {

    private final Context context;

    private final EventBus eventBus;

    private TimeSource timeSource;

    private LocationComponentsProvider sessionHelper;

    private ConsentManager consentManager;

    private LocationPermissions permissions;

    private LocationStateStore stateStore;

    private SessionTracker sessionTracker;

    private LocationInfoProvider locationInfoProvider;

    public Builder(Context context, EventBus eventBus)
    {
      this.context = context;
      this.eventBus = eventBus;
    }

    public Builder setTimeSource(TimeSource timeSource)
    {
      this.timeSource = timeSource;
      return this;
    }

    public Builder setSessionHelper(LocationComponentsProvider sessionHelper)
    {
      this.sessionHelper = sessionHelper;
      return this;
    }

    public Builder setConsentManager(ConsentManager consentManager)
    {
      this.consentManager = consentManager;
      return this;
    }

    public Builder setPermissions(LocationPermissions permissions)
    {
      this.permissions = permissions;
      return this;
    }

    public Builder setStateStore(LocationStateStore stateStore)
    {
      this.stateStore = stateStore;
      return this;
    }

    /**
     * Sets the location info provider used for the event irregularity bitmap.
     */
    public Builder setLocationInfoProvider(LocationInfoProvider locationInfoProvider)
    {
      this.locationInfoProvider = locationInfoProvider;
      return this;
    }

    /**
     * Sets session tracker used for resolving app-state labels.
     */
    public Builder setSessionTracker(SessionTracker sessionTracker)
    {
      this.sessionTracker = sessionTracker;
      return this;
    }

    public VisitsDetectionController build()
    {
      return new VisitsDetectionController(this);
    }

  }

  /**
   * 3 minutes, that is 180000 ms; shouldPublish passes it as the transition window for stationary
   * states.
   */
  static final long VISIT_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(3);

  private final TimeSource timeSource;

  private final LocationComponentsProvider sessionHelper;

  private final ConsentManager consentManager;

  private final LocationPermissions permissions;

  private final LocationStateStore stateStore;

  private final SessionTracker sessionTracker;

  private final LocationInfoProvider locationInfoProvider;

  /**
   * Set when the first new fingerprint from a scan reply is accepted; after that, activity and
   * state events with nothing to act on and service errors stop asking for scans or sending empty
   * transitions.
   */
  boolean stateResolved;

  /**
   * Sent as the bluetoothActive flag of each StateUpdate; startDetection sets it to true and a
   * detected transit sets it to false.
   */
  boolean active;

  /**
   * Keeps onResume and the permission listener from starting detection twice; only onStop clears
   * it.
   */
  boolean started;

  /**
   * The last transition published here; it is null until cancel() restores it or creates an empty
   * one, and the event handlers dereference it.
   */
  StateTransitionEvent lastTransition;

  /**
   * The fingerprint currently being followed; requestStateUpdate sends it as the base context when
   * it is not null.
   */
  EventContext lastFingerprint;

  VisitDetectionConfig detectionConfig;

  VisitsStateResolver stateResolver;

  /**
   * Counts localization events published while in transit; transits stop publishing them at the
   * config limit, and stationary states, startDetection and onStop reset it to 0.
   */
  int localizationCount;

  ServiceLocationListener<VisitsModeAttributes> attributesListener;

  ServiceLocationListener<ActivityDetectedEvent> activityListener;

  ServiceLocationListener<LocationPermissionChangedEvent> permissionListener;

  /**
   * Holds the StateRequest listener together with the scan flags (requesting, success) that
   * requestStateUpdate checks.
   */
  CacheEntry cache;

  /**
   * Id of the last fingerprint a localization was published for; isNewFingerprint compares replies
   * against it.
   */
  private String lastFingerprintId;

  /**
   * Builds the resolver from the loaded config and creates the listeners, but subscribes none of
   * them; cancel() and onResume() do that.
   */
  private VisitsDetectionController(Builder builder)
  {
    super(builder.eventBus);
    AppContext.setContext(builder.context);
    timeSource = builder.timeSource;
    sessionHelper = builder.sessionHelper;
    consentManager = builder.consentManager;
    permissions = builder.permissions;
    stateStore = builder.stateStore;
    sessionTracker = builder.sessionTracker;
    locationInfoProvider = builder.locationInfoProvider;
    detectionConfig = loadConfig();
    stateResolver = new DefaultVisitsStateResolver(detectionConfig);
    // Scan replies and service errors are ignored unless config, consent and permission all allow
    // detection.
    cache = new CacheEntry(new ServiceLocationListener<StateRequest>(
        new ServiceEventListener(this)
        {
          public void onStateRequest(StateRequest request)
          {
            if (isReadyToDetect())
            {
              handleStateRequest(request);
            }
          }

          @Override
          public void onResult(BusEvent event)
          {
            onStateRequest((StateRequest) event);
          }

          @Override
          public void onError(ServiceError error)
          {
            if (isReadyToDetect())
            {
              handleServiceError(error);
            }
          }
        }));

    // The cast assumes that every event delivered here is a DetectionModeEvent, which matches the
    // class that cancel() subscribes it for.
    attributesListener = new ServiceLocationListener<VisitsModeAttributes>(
        new ServiceEventListener(this)
        {

          public void onAttributes(VisitsModeAttributes attributes)
          {
            applyConfig(((DetectionModeEvent) attributes).getDetectionConfig());
          }

          @Override
          public void onResult(BusEvent event)
          {
            onAttributes((VisitsModeAttributes) event);
          }
        });

    // This listener is not subscribed on the dispatcher; it travels inside each
    // ActivityRecognitionRequest.
    activityListener = new ServiceLocationListener<>(new BaseEventHandler(this)
    {


      @Override
      public void onLocationEvent(ActivityDetectedEvent event)
      {
        if (isReadyToDetect())
        {
          handleLocationEvent(event);
        }
      }

      @Override
      public void onStateEvent(ServiceError error)
      {
        if (isReadyToDetect())
        {
          handleStateEvent(error);
        }
      }
    });

    permissionListener = new ServiceLocationListener<>(new ServiceEventListener(this)
    {
      public void onPermissionChanged(LocationPermissionChangedEvent event)
      {
        // Starts detection only on a real permission change while not yet started, so a repeated
        // event does not send a second activity request.
        if (!started && isReadyToDetect() && event.isChangedPermission())
        {
          subscribeStateRequests();
          startDetection();
        }
      }

      @Override
      public void onResult(BusEvent event)
      {
        onPermissionChanged((LocationPermissionChangedEvent) event);
      }
    });
  }

  @Override
  public void onRelease()
  {
  }

  @Override
  public void onResume()
  {
    if (!started && isReadyToDetect())
    {
      subscribeStateRequests();
      startDetection();
    }
  }

  @Override
  public void onStop()
  {
    // The activity listener is not unsubscribed here because it was never registered on the
    // dispatcher.
    dispatcher.unsubscribe(StateRequest.class, cache.getListener());
    dispatcher.unsubscribe(DetectionModeEvent.class, attributesListener);
    dispatcher.unsubscribe(LocationPermissionChangedEvent.class, permissionListener);
    // Clearing these lets the next onResume start over, with no resolved state and no tracked
    // fingerprint.
    started = false;
    stateResolved = false;
    lastFingerprint = null;
    lastTransition = null;
    localizationCount = 0;
    cache.reset();
    unregister();
  }

  private void subscribeStateRequests()
  {
    dispatcher.subscribe(StateRequest.class, cache.getListener());
  }

  private void startDetection()
  {
    active = true;
    if (isActivityAllowed())
    {
      dispatch(new ActivityRecognitionRequest(activityListener));
    }
    else
    {
      requestStateUpdate();
    }
    started = true;
    localizationCount = 0;
  }

  private void updateTransition()
  {
    // The new transition is resolved from lastTransition; when shouldPublish rejects it,
    // lastTransition and the store stay unchanged.
    StateTransitionEvent transition = resolveTransition(lastTransition, lastFingerprint);
    if (shouldPublish(transition))
    {
      lastTransition = transition;
      dispatch(transition);
      stateStore.setState(lastTransition);
    }
  }

  @Override
  public void reset()
  {
    // Sends a VisitsModeRequest of mode 0 that carries attributesListener, then restarts detection
    // if ready without checking started.
    dispatch(new VisitsModeRequest(0, attributesListener));
    if (isReadyToDetect())
    {
      startDetection();
    }
  }

  @Override
  public void cancel()
  {
    // The parent's cancel runs first; then the config and permission listeners are subscribed.
    super.cancel();
    dispatcher.subscribe(DetectionModeEvent.class, attributesListener);
    dispatcher.subscribe(LocationPermissionChangedEvent.class, permissionListener);
    lastTransition = stateStore.getState();
    // Falls back to an empty transition so that later getCurrentState() calls always have a
    // transition to work on.
    if (lastTransition == null)
    {
      lastTransition = new StateTransitionEvent();
    }

    if (isReadyToDetect())
    {
      subscribeStateRequests();
    }
  }

  private boolean isReadyToDetect()
  {
    // All three must hold; a change to any one of them is only noticed on the next event or
    // lifecycle call.
    return detectionConfig.isEnabled()
        && consentManager.isEnabled()
        && permissions.isGranted();
  }

  private boolean isDetectionCandidate(ActivityState activityState)
  {
    // The fingerprint needs a GPS or WiFi scan; the activity-only fingerprints built in
    // handleLocationEvent never qualify on their own.
    return activityState != null
        && activityState.hasFingerprint()
        && activityState.getFingerprint().hasGpsOrWifiScan();
  }

  private boolean isActivityAllowed()
  {
    return !permissions.isDenied();
  }

  private VisitDetectionConfig loadConfig()
  {
    // A missing config falls back to a default VisitDetectionConfig, so detectionConfig is never
    // null.
    VisitDetectionConfig result = sessionHelper.getVisitDetectionConfig();
    if (result == null)
    {
      result = new VisitDetectionConfig();
    }
    return result;
  }

  private void handleLocationEvent(ActivityDetectedEvent event)
  {
    // With a null event and a resolved state there is nothing to do; before resolution a scan is
    // still requested below.
    if (event == null)
    {
      if (stateResolved)
      {
        return;
      }
    }
    else
    {
      ActivityScan activityScan = new ActivityScan.ActivityScanBuilder()
          .setActivityType(event.getDetectedActivity().getActivityType())
          .setConfidence(event.getDetectedActivity().getConfidence())
          .setTimestamp(event.getTimestamp())
          .build();
      // Start with a new fingerprint and add the scan
      lastFingerprint = new EventContext.Builder()
          .id(UUID.randomUUID().toString())
          .currentTimestamp(timeSource.getCurrentTimeMillis())
          .elapsedTimestamp(timeSource.getElapsedRealtime())
          .activityScan(activityScan)
          .build();
      updateTransition();
      // Adjust state when transit is detected only
      if (lastTransition.getCurrentState().isTransit())
      {
        active = false;
      }
      else
      {
        // Reset the last fingerprint if not transit
        lastFingerprint = null;
      }
    }
    // Subject to the cache gate, so no request goes out while one is pending or after a success
    // flag has been set.
    requestStateUpdate();
  }

  private void handleStateEvent(ServiceError error)
  {
    if (stateResolved)
    {
      return;
    }
    requestStateUpdate();
  }

  private void handleServiceError(ServiceError error)
  {
    // Setting success to FALSE also blocks requestStateUpdate from here on, because requests need
    // a null success flag.
    cache.setRequestingScan(false);
    cache.setSuccess(Boolean.FALSE);
    if (!stateResolved)
    {
      // Until a state has been resolved, an empty transition is sent out so that subscribers still
      // get a result.
      dispatch(new StateTransitionEvent());
    }
  }

  private void applyConfig(VisitDetectionConfig detectionConfig)
  {
    // An equal config keeps the current resolver; any other one rebuilds it with scorers chosen
    // from the new settings.
    if (this.detectionConfig.equals(detectionConfig))
    {
      return;
    }
    this.detectionConfig = detectionConfig;
    stateResolver = new DefaultVisitsStateResolver(detectionConfig);
  }

  /**
   * Replies that match the last fingerprint only update it when values differ; older replies are
   * dropped; otherwise the reply is accepted only when it is a fingerprint not yet
   * published.
   */
  private void handleStateRequest(StateRequest request)
  {
    // The reply has arrived, so the in-flight flag is cleared before any further request can be
    // made.
    cache.setRequestingScan(false);
    EventContext fingerprint = request.getEventContext();
    // The context matches the last stored one
    if (lastFingerprint != null && lastFingerprint.hasSameId(fingerprint))
    {
      // Apply changes only if are new values
      if (!lastFingerprint.equals(fingerprint))
      {
        handleFingerprint(fingerprint);
        lastFingerprint = fingerprint;
      }
    }
    else
    {
      // A different id with a matching scan means this reply has been overtaken by the tracked
      // fingerprint.
      if (lastFingerprint != null && lastFingerprint.hasMatchingScan(fingerprint))
      {
        // The new context should be ignored as it is outdated by the last one
        return;
      }
      // Compares against the last localized id, not against lastFingerprint.
      boolean isNewFingerprint = isNewFingerprint(fingerprint);
      if (isNewFingerprint || !stateResolved)
      {
        if (isNewFingerprint)
        {
          lastFingerprint = fingerprint;
          // A TRUE success flag stops requestStateUpdate from sending more scans.
          cache.setSuccess(Boolean.TRUE);
          stateResolved = true;
          updateTransition();
        }
        else
        {
          // Before the first resolution a reply that is not new triggers another scan; after it,
          // such replies are simply dropped.
          requestStateUpdate();
        }
      }
    }
  }

  private StateTransitionEvent resolveTransition(StateTransitionEvent transition, EventContext context)
  {
    transition = stateResolver.resolve(transition, context);
    ActivityState activityState = transition.getCurrentState();
    ActivityState lastState = transition.getPreviousState();
    EventContext current = activityState.getFingerprint();
    // The stored visit fingerprint, written when an arrival is published and when the same
    // fingerprint is updated.
    EventContext last = stateStore.getFingerprint();
    boolean isDetectionCandidate = isDetectionCandidate(activityState);
    if (activityState.isUnknown())
    {
      if (!ActivityState.createUnknown().equals(lastState))
      {
        return buildTransition(activityState, lastState);
      }
      handleLocalization(activityState);
    }
    else if (activityState.isTransit())
    {
      if (last != null)
      {
        stateStore.save();
        notifyDeparture(lastState);
      }
      // For example, with a limit of 3 the fourth localization during one transit is skipped; a
      // stationary state sets the count back to 0.
      if (isDetectionCandidate && localizationCount < detectionConfig.getTransitLocalizationLimit())
      {
        handleLocalization(activityState);
      }
    }
    else if (activityState.isStationary())
    {
      localizationCount = 0;
      if (!stateResolver.matches(last, current) && isDetectionCandidate && shouldPublish(transition))
      {
        // Each arrival gets a new random visit id, and its fingerprint becomes the stored visit
        // fingerprint used for the next departure and match check.
        publishDetection("arrival", activityState, UUID.randomUUID().toString());
        stateStore.setFingerprint(current);
      }
    }
    return transition;
  }

  private void handleLocalization(ActivityState activityState)
  {
    if (isDetectionCandidate(activityState))
    {
      if (isNewFingerprint(activityState.getFingerprint()))
      {
        publishDetection("localization", activityState, UUID.randomUUID().toString());
        localizationCount++;
        lastFingerprintId = activityState.getFingerprint().getId();
      }
    }
  }

  private void notifyDeparture(ActivityState lastState)
  {
    if (isDetectionCandidate(lastState))
    {
      publishDetection("departure", lastState, UUID.randomUUID().toString());
    }
  }

  private boolean isRecent(long timestamp)
  {
    return timeSource.getCurrentTimeMillis() - timestamp <= VISIT_TIMEOUT_MILLIS;
  }

  private boolean isNewFingerprint(EventContext fingerprint)
  {
    return lastFingerprintId == null || !lastFingerprintId.equals(fingerprint.getId());
  }

  private void handleFingerprint(EventContext fingerprint)
  {
    ActivityState activityState = lastTransition.getCurrentState();
    if (fingerprint.hasSameId(activityState.getFingerprint()))
    {
      activityState = activityState.toBuilder().setFingerprint(fingerprint).build();
    }
    if (!this.lastTransition.getCurrentState().equals(activityState))
    {
      // Resolving from the previous state, or from unknown when there is none, replaces the
      // current state instead of stacking a new state on top of it.
      ActivityState lastState = this.lastTransition.getPreviousState() != null ? this.lastTransition.getPreviousState() : ActivityState.createUnknown();
      StateTransitionEvent transition = resolveTransition(new StateTransitionEvent.Builder().setCurrentState(lastState).build(), fingerprint);
      if (!lastTransition.equals(transition))
      {
        if (shouldPublish(transition))
        {
          lastTransition = transition;
          dispatch(lastTransition);
          stateStore.setState(lastTransition);
        }
      }
    }
    EventContext last = stateStore.getFingerprint();
    if (fingerprint.hasSameId(last))
    {
      if (!fingerprint.equals(last))
      {
        stateStore.setFingerprint(fingerprint);
      }
    }
  }

  private void publishDetection(String eventType, ActivityState activityState, String visitId)
  {
    EventContext fingerprint = activityState.getFingerprint();
    DetectionMetadata activityDetectionMetadata = activityState.getDetectionMetadata();
    DetectionEventModel detectionModel = new DetectionEventModel.Builder()
        .detectionMetadata(activityDetectionMetadata)
        .build();
    // A null session state is reported as "BACKGROUND".
    String state = sessionTracker.getState();
    String appState = state == null ? "BACKGROUND" : state;
    dispatch(new Visit.Builder()
        .setFingerprint(fingerprint)
        .setEventType(eventType)
        .setVisitId(visitId)
        .setMetadata(detectionModel)
        .setTriggerReason("sdk_detection")
        .setIrregularityBitmap(locationInfoProvider.getIrregularityBitmap())
        .setAppState(appState)
        .build());
  }

  /**
   * Transit and unknown transitions always pass; stationary ones must fall within
   * VISIT_TIMEOUT_MILLIS.
   */
  private boolean shouldPublish(StateTransitionEvent transition)
  {
    // Stationary transitions are published only within the transition window
    return !transition.getCurrentState().isStationary() || transition.isWithinTransitionWindow(VISIT_TIMEOUT_MILLIS);
  }

  private StateTransitionEvent buildTransition(ActivityState activityState, ActivityState lastState)
  {
    StateTransitionEvent transition = new StateTransitionEvent.Builder()
        .setPreviousState(lastState)
        .setCurrentState(activityState)
        .build();
    EventContext currentFingerprint = activityState.getFingerprint();
    EventContext lastFingerprint = lastState.getFingerprint();

    // Validate format
    if (currentFingerprint == null || !currentFingerprint.hasGpsOrWifiScan())
    {
      // Ignore update
      return lastTransition;
    }

    if (lastFingerprint == null
        || !lastFingerprint.hasGpsOrWifiScan()
        || currentFingerprint.getActivityScan() != null)
    {
      return transition;
    }

    // Ignore update
    return lastTransition;
  }

  /**
   * Requests a new detection, using the last fingerprint as a base when it is available.
   */
  private void requestStateUpdate()
  {
    // Only one scan may be in flight, and none is sent once a reply has set success to TRUE or an
    // error has set it to FALSE.
    boolean canRequestUpdate = cache.getSuccess() == null && !cache.isRequestingScan();

    if (canRequestUpdate)
    {
      // A fresh context with a new id, used only when no fingerprint is being tracked.
      EventContext defaultContext = new EventContext.Builder()
          .id(UUID.randomUUID().toString())
          .currentTimestamp(timeSource.getCurrentTimeMillis())
          .elapsedTimestamp(timeSource.getElapsedRealtime())
          .build();

      // WiFi and GPS are always requested as false; the bluetooth flag follows active.
      dispatch(new StateUpdate.Builder()
          .listener(cache.getListener())
          .eventContext(lastFingerprint != null ? lastFingerprint : defaultContext)
          .wifiActive(false)
          .gpsActive(false)
          .bluetoothActive(active)
          .build());

      // Stays set until a scan reply or a service error clears it.
      cache.setRequestingScan(true);
    }
  }
}
