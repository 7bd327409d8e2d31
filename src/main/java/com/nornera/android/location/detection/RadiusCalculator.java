package com.nornera.android.location.detection;

import android.location.Location;

/**
 * Computes the geofence radius from the movement between two events
 */
public class RadiusCalculator
{
  private VisitPredictionConfig predictionMode;

  /**
   * Creates a calculator that uses the given prediction configuration
   *
   * @param config the {@link VisitPredictionConfig}
   */
  public RadiusCalculator(VisitPredictionConfig config)
  {
    predictionMode = config;
  }

  /**
   * Radius = min(maxRadius, max(baseRadius, max(speed × dwellTime, accuracy))). For example, 0.002
   * m/ms × 60000 ms = 120 m, which is clamped between the base and the maximum. With no past
   * event, the base radius is used.
   */
  public PredictedGeofenceEvent computeRadius(
      EventContext past,
      EventContext present
  )
  {
    // accuracy of the present fix, only used when there is a past event
    double minimumRange = 0;
    double accuracy = 0;
    FixHolder fixHolder = present.getGpsScan();
    if (fixHolder != null &&
        fixHolder.getGpsFix() != null)
    {
      accuracy = fixHolder.getGpsFix().getAccuracy();
    }

    PredictedGeofenceEvent movement;
    PredictedGeofenceEvent.Builder buffer =
        new PredictedGeofenceEvent.Builder();

    // grows the radius with the speed between the past and the present fix
    if (past != null)
    {
      FixHolder pastFixHolder = past.getGpsScan();
      GpsFix initialFix = null;
      if (pastFixHolder != null)
      {
        initialFix = pastFixHolder.getGpsFix();
      }
      GpsFix finalFix = null;
      if (fixHolder != null)
      {
        finalFix = fixHolder.getGpsFix();
      }

      movement = computeMovement(initialFix, finalFix);
      buffer = new PredictedGeofenceEvent.Builder(movement);

      double transitSpeed = movement.getAverageVelocity();

      // Accuracy only sets a lower bound when a past event exists.
      minimumRange = Math.max(
          transitSpeed * predictionMode.getTransitGeofenceDwellTime(),
          accuracy
      );
    }

    double geofenceRadius = Math.min(predictionMode.getTransitGeofenceMaxRadius(),
        Math.max(predictionMode.getTransitGeofenceRadius(), minimumRange));

    return buffer.setGeofenceRadius(geofenceRadius).build();
  }

  private PredictedGeofenceEvent computeMovement(
      GpsFix first,
      GpsFix last
  )
  {
    PredictedGeofenceEvent.Builder buffer = new PredictedGeofenceEvent.Builder();
    if (first != null &&
        last != null)
    {
      Location firstFix = GpsFix.toLocation(first);
      Location lastFix = GpsFix.toLocation(last);

      // set timespan
      long timespan = lastFix.getTime() - firstFix.getTime();
      // When the time span is zero or negative, or either fix is missing, no duration, distance or
      // speed is set.
      if (timespan > 0)
      {

        double distance = lastFix.distanceTo(firstFix);
        buffer.setMovementDuration(timespan)
            .setDistance(distance)
            .setAverageVelocity(distance / timespan);
      }
    }
    return buffer.build();
  }
}
