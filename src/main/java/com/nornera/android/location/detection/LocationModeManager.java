/*
 * Owns the detection and prediction configs in use, keeps them in LocationStateStore and
 * republishes them on the event bus. Wi-Fi scans, visit results, predicted geofence events and
 * rate events go through applyModeChange with event codes 2 to 5. Configs taken from the provider,
 * or rebuilt on reload, carry code 1. Mode requests get the current config sent back to the
 * requester only. Subscriptions are made in onResume or cancel and dropped in onStop.
 */
package com.nornera.android.location.detection;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.ConsentManager;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.TimeUtils;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Picks the visit detection and prediction configs to publish. Each incoming event runs the mode
 * handlers and publishes a new config only when it differs from the current one, saving it to
 * LocationStateStore with the event code that caused it.
 */
public class LocationModeManager extends BaseLocationService
{
  private static final String LOG_TAG = Logger.getTag(LocationModeManager.class);
  /*package*/ static final long MAX_AGE_MILLIS = TimeUnit.HOURS.toMillis(4);

  private LocationComponentsProvider modeProvider;
  private ConsentManager settingsProvider;
  /**
   * Passed to ModeConfigurator and from there to every handler, so the handler flags and the saved
   * configs live in one store.
   */
  private LocationStateStore modeStorage;
  /*package*/ ModeConfigurator configurator;

  /*package*/ VisitDetectionConfig detectionConfig;
  /*package*/ VisitPredictionConfig predictionConfig;
  /*package*/ boolean started;

  /*package*/ ServiceLocationListener<VisitsModeRequest> predictionListener;
  /*package*/ ServiceLocationListener<WifiScanEvent> detectionListener;

  /*package*/ ServiceLocationListener<VisitResult> departureListener;
  /*package*/ ServiceLocationListener<PredictedGeofenceEvent> arrivalListener;
  /*package*/ ServiceLocationListener<PredictionRateEvent> activityListener;

  @Override
  public void onRelease()
  {
  }

  @Override
  public void onResume()
  {
    // When config or consent disables it, nothing is subscribed or published here, but earlier
    // subscriptions stay until onStop.
    if(isEnabled())
    {
      // started keeps a later resume from subscribing twice. addModeEvents publishes the current
      // configs and then sets started, so subscribers get a baseline before any change.
      if (!started)
      {
        isCompleted();
        addModeEvents();
      }
      // Provider configs are considered only when both are present.
      if (modeProvider.getVisitPredictionConfig() != null && modeProvider.getVisitDetectionConfig() != null)
      {
        final VisitDetectionConfig detection = modeProvider.getVisitDetectionConfig();
        final VisitPredictionConfig prediction = modeProvider.getVisitPredictionConfig();

        // Code 1 marks a provider-sourced config. The check rejects it when the stored code shows
        // that a handler event produced the current config.
        if (shouldUseDetectionConfig(detection, 1))
        {
          detectionConfig = detection;
          saveDetectionConfig(detectionConfig, 1, SystemClock.elapsedRealtime());
          dispatch(new DetectionModeEvent(detectionConfig));
        }
        if (shouldUsePredictionConfig(prediction, 1))
        {
          predictionConfig = prediction;
          savePredictionConfig(predictionConfig, 1, SystemClock.elapsedRealtime());
          dispatch(new PredictionModeEvent(predictionConfig));
        }
      }
    }
  }

  @Override
  public void reset()
  {
    // Republishes the current configs without subscribing. started is set to true again.
    if (isEnabled())
    {
      addModeEvents();
    }
  }

  @Override
  public void onStop()
  {
    // Unsubscribes the same five listeners that isCompleted subscribes, then clears started so the
    // next enabled onResume subscribes again.
    dispatcher.unsubscribe(VisitsModeRequest.class, predictionListener);
    dispatcher.unsubscribe(WifiScanEvent.class, detectionListener);
    dispatcher.unsubscribe(VisitResult.class, departureListener);
    dispatcher.unsubscribe(PredictedGeofenceEvent.class, arrivalListener);
    dispatcher.unsubscribe(PredictionRateEvent.class, activityListener);
    started = false;
    unregister();
  }

  /**
   * Subscribes all five listeners but leaves started alone; callers decide whether it may run
   * again.
   */
  private void isCompleted()
  {
    dispatcher.subscribe(VisitsModeRequest.class, predictionListener);
    dispatcher.subscribe(WifiScanEvent.class, detectionListener);
    dispatcher.subscribe(VisitResult.class, departureListener);
    dispatcher.subscribe(PredictedGeofenceEvent.class, arrivalListener);
    dispatcher.subscribe(PredictionRateEvent.class, activityListener);
  }

  private void addModeEvents()
  {
    dispatch(new PredictionModeEvent(predictionConfig));
    dispatch(new DetectionModeEvent(detectionConfig));
    started = true;
  }

  private LocationModeManager(Builder builder)
  {
    super(builder.eventBus);
    // The same context is set again inside ModeConfigurator's constructor.
    AppContext.setContext(builder.context);
    this.modeProvider = builder.modeProvider;
    this.settingsProvider = builder.settingsProvider;
    this.modeStorage = builder.modeStorage;
    this.configurator = new ModeConfigurator.Builder()
        .setModeStorage(modeStorage)
        .setModeProvider(modeProvider)
        .setContext(builder.context)
        .build();
    // Initial configs come from the provider or from defaults. Stored configs are loaded only in
    // cancel, through loadModes.
    createDetectionConfig();
    createPredictionConfig();
    this.predictionListener = new ServiceLocationListener<>(new ServiceEventListener<VisitsModeRequest>(this)
    {
      @Override
      public void onResult(VisitsModeRequest visitsModeRequest)
      {
        // Type 0 asks for the detection config. Any other value gets the prediction config.
        if (visitsModeRequest.getModeType() == 0)
        {
          dispatchDetectionEvent(visitsModeRequest.getAttributesListener());
        }
        else
        {
          dispatchPredictionEvent(visitsModeRequest.getAttributesListener());
        }
      }
    });

    // All other signals initiate updateModes()
    detectionListener = new ServiceLocationListener<>(new ServiceEventListener<WifiScanEvent>(this)
    {
      @Override
      public void onResult(WifiScanEvent wifiScanEvent)
      {
        if (wifiScanEvent != null)
        {
          applyModeChange(wifiScanEvent, 2);
        }
      }
    });

    departureListener = new ServiceLocationListener<>(new ServiceEventListener<VisitResult>(this)
    {
      @Override
      public void onResult(VisitResult departureEvent)
      {
        if (departureEvent != null)
        {
          applyModeChange(departureEvent, 3);
        }
      }
    });

    arrivalListener = new ServiceLocationListener<>(new ServiceEventListener<PredictedGeofenceEvent>(this)
    {
      @Override
      public void onResult(PredictedGeofenceEvent arrivalEvent)
      {
        if (arrivalEvent != null)
        {
          applyModeChange(arrivalEvent, 4);
        }
      }
    });


    activityListener = new ServiceLocationListener<>(new ServiceEventListener<PredictionRateEvent>(this)
    {
      @Override
      public void onResult(PredictionRateEvent activityEvent)
      {
        if (activityEvent != null)
        {
          applyModeChange(activityEvent, 5);
        }
      }
    });
  }

  @Override
  public void cancel()
  {
    super.cancel();
    // Stored configs are reloaded before subscribing, so listeners start from restored state.
    // started is not changed here, and nothing is published until onResume or reset.
    loadModes();
    if(isEnabled())
    {
      isCompleted();
    }
  }

  private void dispatchPredictionEvent(ServiceLocationListener<VisitsModeAttributes> listener)
  {
    // The singleton set limits delivery to the requesting listener instead of all subscribers.
    final Set<ServiceLocationListener<VisitsModeAttributes>> subscribers = Collections.singleton(listener);
    dispatch(new PredictionModeEvent(predictionConfig), subscribers);
  }

  /**
   * Loads the stored modes, recreating any that are missing or stale.
   */
  private void loadModes()
  {
    detectionConfig = modeStorage.getConfig();
    predictionConfig = modeStorage.getListener();
    long lastDetection = modeStorage.getDuration();
    long lastPrediction = modeStorage.getInterval();
    // elapsedRealtime counts from boot. Both the age checks and the times saved below use this
    // clock.
    long now = SystemClock.elapsedRealtime();

    // Detection is valid for 4 hours
    boolean detectionExpired = TimeUtils.isOlderThan(lastDetection, now, MAX_AGE_MILLIS);
    boolean detectionStale = detectionExpired || TimeUtils.isTimeInconsistent(lastDetection, now);
    // Prediction is valid for 4 hours
    boolean predictionExpired = TimeUtils.isOlderThan(lastPrediction, now, MAX_AGE_MILLIS);
    boolean predictionStale = predictionExpired || TimeUtils.isTimeInconsistent(lastPrediction, now);

    // Example: a detection config saved 5 hours ago is past MAX_AGE_MILLIS, so it is rebuilt from
    // the provider or defaults and saved with code 1 and the current time. A config saved 3 hours
    // ago is kept unless the time check flags it.
    if (detectionConfig == null || detectionStale)
    {
      createDetectionConfig();
      saveDetectionConfig(detectionConfig, 1, now);
    }

    if (predictionConfig == null || predictionStale)
    {
      createPredictionConfig();
      savePredictionConfig(predictionConfig, 1, now);
    }
  }

  private void createDetectionConfig()
  {
    // Prefers the provider's config and falls back to a builder-built default.
    detectionConfig = modeProvider.getVisitDetectionConfig() != null
        ? modeProvider.getVisitDetectionConfig()
        : new VisitDetectionConfig.VisitDetectionConfigBuilder().build();
  }

  private void createPredictionConfig()
  {
    predictionConfig = modeProvider.getVisitPredictionConfig() != null
        ? modeProvider.getVisitPredictionConfig()
        : new VisitPredictionConfig.VisitPredictionConfigBuilder().build();
  }

  private boolean isEnabled(){
    VisitsModeManagerConfig config = modeProvider.getModeManagerConfig();
    // A missing manager config counts as enabled, but the settings provider must also report
    // enabled.
    return (config == null || config.isEnabled()) && settingsProvider.isEnabled();
  }

  private void dispatchDetectionEvent(ServiceLocationListener<VisitsModeAttributes> listener)
  {
    final Set<ServiceLocationListener<VisitsModeAttributes>> subscribers = Collections.singleton(listener);
    dispatch(new DetectionModeEvent(detectionConfig), subscribers);
  }

  private void applyModeChange(BusEvent lastEvent, int eventType)
  {
    // Handlers work from the configs in use, and the resolved results are compared against those
    // same configs.
    configurator.updateModes(lastEvent, detectionConfig, predictionConfig);

    final VisitDetectionConfig detection = configurator.getDetectionConfig();
    final VisitPredictionConfig prediction = configurator.getPredictionConfig();

    // Detection and prediction are adopted, saved and published independently, so one can change
    // without the other.
    if (shouldUseDetectionConfig(detection, eventType))
    {
      detectionConfig = detection;
      saveDetectionConfig(detectionConfig, eventType, SystemClock.elapsedRealtime());
      dispatch(new DetectionModeEvent(detectionConfig));
    }

    if (shouldUsePredictionConfig(prediction, eventType))
    {
      predictionConfig = prediction;
      savePredictionConfig(predictionConfig, eventType, SystemClock.elapsedRealtime());
      dispatch(new PredictionModeEvent(predictionConfig));
    }
  }

  private void saveDetectionConfig(VisitDetectionConfig config, int eventType, long now)
  {
    // Saves the config, its event code and its time together, so later checks can tell what
    // produced the config and how old it is.
    modeStorage.setConfig(config);
    modeStorage.setSize(eventType);
    modeStorage.setTimestamp(now);
  }

  private void savePredictionConfig(VisitPredictionConfig config, int eventType, long now)
  {
    modeStorage.setListener(config);
    modeStorage.setPriority(eventType);
    modeStorage.setInterval(now);
  }

  // Return true if new config should be used, and also not same as current config
  private boolean shouldUseDetectionConfig(VisitDetectionConfig config, int eventType)
  {
    int savedEventType = modeStorage.getSize();
    boolean isDifferent = false;
    // Codes 2 to 5 always pass this test. Code 1 passes only if the stored code is also 1.
    // Example: with a stored code of 3, a provider config on resume is taken only when no current
    // detection config exists.
    boolean isSameEvent = eventType != 1 || savedEventType == 1;

    if (config != null)
    {
      // A null candidate is never used. A null current config accepts any non-null candidate,
      // whatever the event code.
      isDifferent = detectionConfig == null || (isSameEvent && !detectionConfig.equals(config));
    }
    return isDifferent;
  }

  // Return true if new config should be used, and is not same as current config
  private boolean shouldUsePredictionConfig(VisitPredictionConfig config, int eventType)
  {
    int savedEventType = modeStorage.getPriority();
    boolean isDifferent = false;
    // Applies the detection rule again, this time against the prediction's own stored event code.
    boolean isSameEvent = eventType != 1 || savedEventType == 1;

    if (config != null)
    {
      isDifferent = predictionConfig == null || (isSameEvent && !predictionConfig.equals(config));
    }
    return isDifferent;
  }

  public static class Builder
  {
    private EventBus eventBus;
    private Context context;
    private ConsentManager settingsProvider;
    private LocationComponentsProvider modeProvider;
    private LocationStateStore modeStorage;

    public Builder(Context context, EventBus eventBus)
    {
      this.context = context;
      this.eventBus = eventBus;
    }

    public Builder setModeProvider(LocationComponentsProvider modeProvider)
    {
      this.modeProvider = modeProvider;
      return this;
    }

    public Builder setSettingsProvider(ConsentManager settingsProvider)
    {
      this.settingsProvider = settingsProvider;
      return this;
    }

    public Builder setModeStorage(LocationStateStore modeStorage)
    {
      this.modeStorage = modeStorage;
      return this;
    }

    public LocationModeManager build()
    {
      return new LocationModeManager(this);
    }
  }
}
