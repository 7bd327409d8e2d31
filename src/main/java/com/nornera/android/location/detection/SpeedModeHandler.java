/*
 * Records the app standby bucket from StandbyBucketEvents and adds entries under its mode value to
 * both maps on every pass. The detection entry is the base config unchanged. The prediction entry
 * is pinned to a constant wake-up interval when the app is not in the foreground and a stored
 * bucket exists that is not 10; otherwise it is the base prediction config.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.AppState;
import com.nornera.android.common.data.BusEvent;

/** Applies a constant wake-up interval to the prediction config, depending on the stored standby bucket. */
public class SpeedModeHandler implements ModeHandler
{
  private LocationStateStore modeStorage;
  private int modeValue;

  private VisitsModeManagerConfig modeParams;

  @Override
  public void onEvent(BusEvent lastEvent, ModeConfigurations modes)
  {
    if (lastEvent instanceof StandbyBucketEvent)
    {
      StandbyBucketEvent event = (StandbyBucketEvent) lastEvent;
      // Stored so that later events, which carry no bucket, still apply it.
      modeStorage.setMaxCount(event.getStandbyBucket());
    }

    VisitDetectionConfig detection = modes.getDetectionConfig();
    VisitPredictionConfig prediction = buildPredictionConfig(modes, modeStorage.getMaxCount());
    // Both puts are unconditional, so this mode always has an entry. Without an override, the
    // entry is simply the base config.
    modes.putDetectionConfig(modeValue, detection);
    modes.putPredictionConfig(modeValue, prediction);
  }

  private SpeedModeHandler(Builder builder)
  {
    this.modeStorage = builder.modeStorage;
    this.modeValue = builder.modeValue;
    // A missing params object falls back to a fresh VisitsModeManagerConfig, so modeParams is
    // never null.
    this.modeParams = builder.modeParams != null ? builder.modeParams : new VisitsModeManagerConfig();
  }

  private VisitPredictionConfig buildPredictionConfig(ModeConfigurations modes, Integer standbyBucket)
  {
    VisitPredictionConfig prediction = modes.getPredictionConfig();

    // Example: in the background with a stored bucket of 20, default and max sleep latency are
    // both set to the params' wake-up interval. In the foreground, with bucket 10 or with no
    // stored bucket, the base config comes back as is.
    if (!AppState.FOREGROUND.equals(LocationServiceLocator.getSessionTracker().getState())
        && standbyBucket != null
        && standbyBucket.intValue() != 10)
    {
      long wakeup = modeParams.getConstantWakeUpInterval();
      return modes.getPredictionConfig().toBuilder()
          .setDefaultSleepLatency(wakeup)
          .setMaxSleepLatency(wakeup)
          .build();
    }
    return prediction;
  }

  public static class Builder
  {
    private LocationStateStore modeStorage;
    private int modeValue;
    private VisitsModeManagerConfig modeParams;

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

    public SpeedModeHandler build()
    {
      return new SpeedModeHandler(this);
    }
  }
}
