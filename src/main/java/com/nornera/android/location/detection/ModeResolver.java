package com.nornera.android.location.detection;

import java.util.Map;

public class ModeResolver
{

  /**
   * Returns the first non-null value in the map's iteration order, so the result depends on the
   * map type's ordering of the integer keys.
   */
  public VisitDetectionConfig resolveDetectionMode(ModeConfigurations modeConfigurations)
  {
    for (
        Map.Entry<
            Integer, VisitDetectionConfig> detectionConfigEntry : modeConfigurations
        .getDetectionConfigs()
        .entrySet()
    )
    {
      // we return the first match
      VisitDetectionConfig pattern = detectionConfigEntry.getValue();
      if (pattern != null)
      {
        return pattern;
      }
    }
    // if nothing else we return the default pattern
    return modeConfigurations.getDetectionConfig();
  }

  public VisitPredictionConfig resolvePredictionMode(ModeConfigurations modeConfigurations)
  {
    for (
        Map.Entry<
            Integer, VisitPredictionConfig> detectionConfigEntry : modeConfigurations
        .getPredictionConfigs()
        .entrySet()
    )
    {
      // we return the first match
      VisitPredictionConfig pattern = detectionConfigEntry.getValue();
      if (pattern != null)
      {
        return pattern;
      }
    }
    // if nothing else we return the default pattern
    return modeConfigurations.getPredictionConfig();
  }

}
