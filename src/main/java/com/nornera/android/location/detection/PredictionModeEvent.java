/*
 * Carries one VisitPredictionConfig on the event bus, and takes its equality, hash and string form
 * from that config alone.
 */
package com.nornera.android.location.detection;

public class PredictionModeEvent extends VisitsModeAttributes
{
  private VisitPredictionConfig predictionConfig;

  public PredictionModeEvent(VisitPredictionConfig predictionConfig)
  {
    this.predictionConfig = predictionConfig;
  }

  public VisitPredictionConfig getPredictionConfig()
  {
    return predictionConfig;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    { return true; }
    if (o == null || getClass() != o.getClass())
    { return false; }

    PredictionModeEvent that = (PredictionModeEvent) o;

    // Null-safe: two events that both hold null configs are equal, which matches the 0 hash code
    // below.
    return predictionConfig != null
        ? predictionConfig.equals(that.predictionConfig)
        : that.predictionConfig == null;

  }

  @Override
  public int hashCode()
  {
    return predictionConfig != null ? predictionConfig.hashCode() : 0;
  }

  @Override
  public String toString()
  {
    return "PredictionModeEvent{" +
        "predictionConfig=" + predictionConfig +
        '}';
  }
}
