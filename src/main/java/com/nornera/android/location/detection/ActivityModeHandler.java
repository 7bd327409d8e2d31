/*
 * Maps a stored rate to one of three prediction config variants and files the result under this
 * handler's mode value on every pass. On each event it first records the rate from a
 * PredictionRateEvent, then reads the store's retry count and chooses the extended, motion or
 * default variant. All three variants keep a 10-minute default sleep latency and differ in max
 * sleep latency and transition sets. It is not gated by a store flag, so it contributes a
 * prediction config whatever the event type.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ActivityModeHandler implements ModeHandler
{
  /**
   * Every variant uses this as its default sleep latency. The other three intervals serve only as
   * max sleep latencies: 3 hours for the extended variant, 30 minutes for the default and 20
   * minutes for motion.
   */
  static final long MIN_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(10);
  static final long LONG_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(3);
  static final long SHORT_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(30);
  static final long MEDIUM_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(20);
  private LocationStateStore modeStorage;
  private int modeValue;

  static final Set<SdkActivityTransition> defaultZones = new HashSet<SdkActivityTransition>(Arrays.asList(
          new SdkActivityTransition(0, 0),
          new SdkActivityTransition(1, 0),
          new SdkActivityTransition(0, 1),
          new SdkActivityTransition(1, 1)
  ));

  /**
   * Holds the same four pairs as defaultZones plus (3, 0). It is the transit set for both the
   * default and the extended variant.
   */
  static final Set<SdkActivityTransition> extendedZones = new HashSet<SdkActivityTransition>(Arrays.asList(
          new SdkActivityTransition(0, 0),
          new SdkActivityTransition(1, 0),
          new SdkActivityTransition(0, 1),
          new SdkActivityTransition(1, 1),
          new SdkActivityTransition(3, 0)
  ));
  /**
   * The motion variant uses this one set for both its stationary and its transit transitions.
   */
  static final Set<SdkActivityTransition> motionZones = new HashSet<SdkActivityTransition>(Arrays.asList(
          new SdkActivityTransition(3, 0),
          new SdkActivityTransition(3, 1),
          new SdkActivityTransition(0, 1),
          new SdkActivityTransition(1, 1)
  ));

  /**
   * Runs only for PredictionRateEvent. Other events leave the stored value alone, so the last
   * recorded rate keeps choosing the variant on later events.
   */
  private void updateFromActivity(PredictionRateEvent activityEvent)
  {
    int modeRate = activityEvent.getRate();
    modeStorage.setCount(modeRate);
  }

  private VisitPredictionConfig withDefaultZones(VisitPredictionConfig prediction)
  {
    return new VisitPredictionConfig.VisitPredictionConfigBuilder(prediction)
        .setDefaultSleepLatency(MIN_INTERVAL_MILLIS)
        .setMaxSleepLatency(SHORT_INTERVAL_MILLIS)
        .setStationaryTransitions(defaultZones)
        .setTransitTransitions(extendedZones)
        .build();
  }

  private VisitPredictionConfig withMotionZones(VisitPredictionConfig prediction)
  {
    return new VisitPredictionConfig.VisitPredictionConfigBuilder(prediction)
        .setDefaultSleepLatency(MIN_INTERVAL_MILLIS)
        .setMaxSleepLatency(MEDIUM_INTERVAL_MILLIS)
        .setStationaryTransitions(motionZones)
        .setTransitTransitions(motionZones)
        .build();
  }

  /**
   * Matches withDefaultZones except that the max sleep latency is 3 hours instead of 30 minutes.
   */
  private VisitPredictionConfig withExtendedZones(VisitPredictionConfig newPredictionConfig)
  {
    return new VisitPredictionConfig.VisitPredictionConfigBuilder(newPredictionConfig)
        .setDefaultSleepLatency(MIN_INTERVAL_MILLIS)
        .setMaxSleepLatency(LONG_INTERVAL_MILLIS)
        .setStationaryTransitions(defaultZones)
        .setTransitTransitions(extendedZones)
        .build();
  }


  private ActivityModeHandler(Builder builder)
  {
    this.modeStorage = builder.modeStorage;
    this.modeValue = builder.modeValue;
  }

  @Override
  public void onEvent(BusEvent lastEvent, ModeConfigurations modes)
  {
    if (lastEvent instanceof PredictionRateEvent)
    {
      updateFromActivity((PredictionRateEvent) lastEvent);
    }

    VisitPredictionConfig basePrediction = modes.getPredictionConfig();
    VisitPredictionConfig prediction;
    int modeRate = modeStorage.getRetryCount();

    // Example: -1 gives a max sleep of 3 hours; 1 gives 20 minutes with motionZones on both sides;
    // 0, 2 or any other value falls through to the 30-minute default.
    switch (modeRate)
    {
      case -1:
        prediction = withExtendedZones(basePrediction);
        break;

      case 1:
        prediction = withMotionZones(basePrediction);
        break;

      default:
        prediction = withDefaultZones(basePrediction);
        break;
    }

    // Nothing guards this put, so this handler's mode value has a prediction entry after every
    // pass.
    modes.putPredictionConfig(modeValue, prediction);
  }

  public static class Builder
  {
    private LocationStateStore modeStorage;
    private int modeValue;

    public Builder setModeStorage(LocationStateStore modeStorage)
    {
      this.modeStorage = modeStorage;
      return this;
    }

    public Builder setModeValue(int modeValue)
    {
      this.modeValue = modeValue;
      return this;
    }

    public ActivityModeHandler build()
    {
      return new ActivityModeHandler(this);
    }
  }
}
