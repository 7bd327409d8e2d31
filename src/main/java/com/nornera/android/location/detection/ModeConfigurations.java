/*
 * Holds the base detection and prediction configs for one update pass, plus per-mode entries that
 * handlers add, keyed by mode value. ModeConfigurator calls reset before each pass, which swaps in
 * new bases and empties both maps, so entries never carry over from an earlier event. The maps are
 * TreeMaps ordered by DescendingIntegerComparator. The getters return the live maps themselves.
 */
package com.nornera.android.location.detection;

import java.util.Map;
import java.util.TreeMap;

/**
 * Basic container with accessors for all the current mode configs.
 *
 */
public class ModeConfigurations
{
  private VisitDetectionConfig detectionConfig;
  private VisitPredictionConfig predictionConfig;
  private Map<Integer, VisitDetectionConfig> detectionConfigs;
  private Map<Integer, VisitPredictionConfig> predictionConfigs;

  public ModeConfigurations(VisitDetectionConfig detectionConfig,
                            VisitPredictionConfig predictionConfig)
  {
    this.detectionConfig = detectionConfig;
    this.predictionConfig = predictionConfig;
    // A later put with the same mode value replaces the earlier entry, so each mode holds at most
    // one config per map.
    this.detectionConfigs = new TreeMap<>(new DescendingIntegerComparator());
    this.predictionConfigs = new TreeMap<>(new DescendingIntegerComparator());
  }

  public Map<Integer, VisitDetectionConfig> getDetectionConfigs()
  {
    return detectionConfigs;
  }

  public VisitDetectionConfig getDetectionConfig()
  {
    return detectionConfig;
  }

  public VisitPredictionConfig getPredictionConfig()
  {
    return predictionConfig;
  }

  public Map<Integer, VisitPredictionConfig> getPredictionConfigs()
  {
    return predictionConfigs;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    { return true; }
    if (o == null || getClass() != o.getClass())
    { return false; }

    ModeConfigurations that = (ModeConfigurations) o;

    // equals and hashCode dereference both base configs directly, so they expect the bases to be
    // non-null.
    if (!detectionConfig.equals(that.detectionConfig))
    { return false; }
    if (!predictionConfig.equals(that.predictionConfig))
    { return false; }
    if (detectionConfigs != null ? !detectionConfigs.equals(that.detectionConfigs) : that.detectionConfigs != null)
    { return false; }
    return predictionConfigs != null ? predictionConfigs.equals(that.predictionConfigs) : that.predictionConfigs == null;
  }

  @Override
  public int hashCode()
  {
    int result = detectionConfig.hashCode();
    result = 31 * result + predictionConfig.hashCode();
    result = 31 * result + (detectionConfigs != null ? detectionConfigs.hashCode() : 0);
    result = 31 * result + (predictionConfigs != null ? predictionConfigs.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "ConfigurationModes{" +
        "baseDetectionConfig=" + detectionConfig +
        ", basePredictionConfig=" + predictionConfig +
        ", detectionConfigs=" + detectionConfigs +
        ", predictionConfigs=" + predictionConfigs +
        "}";
  }

  public void putDetectionConfig(int modeValue, VisitDetectionConfig config)
  {
    this.detectionConfigs.put(modeValue, config);
  }

  public void putPredictionConfig(int modeValue, VisitPredictionConfig config)
  {
    this.predictionConfigs.put(modeValue, config);
  }

  /**
   * Called at the start of each pass. Handlers gated by store flags add nothing while their flag
   * is off, and clearing keeps an entry from an earlier pass out of the next resolve.
   */
  public void reset(VisitDetectionConfig detection, VisitPredictionConfig prediction)
  {
    this.predictionConfig = prediction;
    this.detectionConfig = detection;
    this.detectionConfigs.clear();
    this.predictionConfigs.clear();
  }
}
