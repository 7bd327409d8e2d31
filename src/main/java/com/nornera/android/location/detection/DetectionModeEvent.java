/*
 * Carries one VisitDetectionConfig on the event bus, and takes its equality, hash and string form
 * from that config alone.
 */
package com.nornera.android.location.detection;

public class DetectionModeEvent extends VisitsModeAttributes
{
  private VisitDetectionConfig detectionConfig;

  public DetectionModeEvent(VisitDetectionConfig detectionConfig)
  {
    this.detectionConfig = detectionConfig;
  }

  public VisitDetectionConfig getDetectionConfig()
  {
    return detectionConfig;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    { return true; }
    if (o == null || getClass() != o.getClass())
    { return false; }

    DetectionModeEvent that = (DetectionModeEvent) o;

    // Null-safe: two events that both hold null configs are equal, which matches the 0 hash code
    // below.
    return detectionConfig != null
        ? detectionConfig.equals(that.detectionConfig)
        : that.detectionConfig == null;
  }

  @Override
  public int hashCode()
  {
    return detectionConfig != null ? detectionConfig.hashCode() : 0;
  }

  @Override
  public String toString()
  {
    return "DetectionModeEvent{" +
        "detectionConfig=" + detectionConfig +
        '}';
  }
}
