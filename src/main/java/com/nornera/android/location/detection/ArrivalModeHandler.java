/*
 * Keeps an enabled flag in LocationStateStore from velocity and visit events. While the flag is
 * set, it turns off the transit geofence in the prediction config filed under this handler's mode
 * value. A PredictedGeofenceEvent sets the flag from its average velocity, an arrival VisitResult
 * clears it, and any other event leaves it unchanged.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class ArrivalModeHandler implements ModeHandler
{
  private VisitsModeManagerConfig modeParams;
  private LocationStateStore modeStorage;
  private int modeValue;

  @Override
  public void onEvent(BusEvent lastEvent, ModeConfigurations modes)
  {
    if (lastEvent instanceof PredictedGeofenceEvent)
    {
      updateFromSpeed((PredictedGeofenceEvent) lastEvent);
    }
    else if (lastEvent instanceof VisitResult)
    {
      updateFromDeparture((VisitResult) lastEvent);
    }

    VisitPredictionConfig basePrediction = modes.getPredictionConfig();
    // When the flag is off nothing is put, so this mode has no entry on that pass.
    if (modeStorage.isEnabled())
    {
      VisitPredictionConfig prediction = withArrivalPrediction(basePrediction);
      modes.putPredictionConfig(modeValue, prediction);
    }
  }

  /**
   *  Check for average velocity - changes prediction config
   */
  private ArrivalModeHandler(Builder builder)
  {
    // A missing params object falls back to a fresh VisitsModeManagerConfig, so modeParams is
    // never null.
    this.modeParams = builder.modeParams != null ? builder.modeParams : new VisitsModeManagerConfig();
    this.modeStorage = builder.modeStorage;
    this.modeValue = builder.modeValue;
  }

  private void updateFromSpeed(PredictedGeofenceEvent arrivalEvent)
  {
    // The comparison is inclusive. With a threshold of 5, an average of exactly 5 sets the flag
    // and 4.9 clears it.
    boolean driving = arrivalEvent.getAverageVelocity() >= modeParams.getVelocityThreshold();
    modeStorage.setEnabled(driving);
  }

  private void updateFromDeparture(VisitResult departureEvent)
  {
    // Only the "arrival" type clears the flag. A departure or any other type never turns it back
    // on; only a fast enough velocity event does.
    boolean arriving = "arrival".equals(departureEvent.getEventType());
    if (arriving)
    {
      modeStorage.setEnabled(false);
    }
  }

  private VisitPredictionConfig withArrivalPrediction(VisitPredictionConfig baseConfig)
  {
    return new VisitPredictionConfig.VisitPredictionConfigBuilder(baseConfig)
        .setTransitGeofenceEnabled(false)
        .build();
  }

  public static class Builder
  {
    private VisitsModeManagerConfig modeParams;
    private LocationStateStore modeStorage;
    private int modeValue;

    public Builder setModeParams(VisitsModeManagerConfig modeParams)
    {
      this.modeParams = modeParams;
      return this;
    }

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

    public ArrivalModeHandler build()
    {
      return new ArrivalModeHandler(this);
    }
  }
}
