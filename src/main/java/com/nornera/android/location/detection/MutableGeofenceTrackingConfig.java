/*
 * Mutable, JSON-friendly copy of a VisitPredictionConfig. One constructor copies a built config
 * into boxed fields, parseFromJSON and parseToJSON delegate to GeofenceTrackingConfigJson, and
 * build converts back. Along the way the transit backoff moves between an int code in the built
 * config and a name string here. Meaningful times and activity transitions move between the built
 * types and HourMinute and ActivityTransitionInfo. Fields left null by the no-argument or JSON
 * constructor stay null until build passes them to the builder.
 */
package com.nornera.android.location.detection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class MutableGeofenceTrackingConfig
    implements JsonModel {

  Boolean enabled;

  Boolean tgEnabled;

  Boolean paEnabled;

  Long dwellTime;

  Double transitRadius;

  Double transitMaxRadius;

  Integer radius;

  Integer maxRadius;

  Long latency;

  Long maxLatency;

  Integer maxRuns;

  Integer expThreshold;

  String transitBackoff;

  Boolean sgEnabled;

  Boolean activityTransitionsEnabled;

  List<HourMinute> meaningfulTimes;

  Boolean wakeupAlarmEnabled;

  Long geofenceDuration;

  Integer responsivenessDelay;

  Set<ActivityTransitionInfo> stationaryTransitions;

  Set<ActivityTransitionInfo> transitTransitions;

  /**
   * Every field is filled from the given config, and the three collections always start non-null
   * here, unlike after the no-argument constructor, so toJson writes all three array keys for an
   * object built this way.
   */
  public MutableGeofenceTrackingConfig(VisitPredictionConfig config) {
    enabled = config.isEnabled();
    tgEnabled = config.isTransitGeofenceEnabled();
    paEnabled = config.isProximityAlertEnabled();
    dwellTime = config.getTransitGeofenceDwellTime();
    transitRadius = config.getTransitGeofenceRadius();
    transitMaxRadius = config.getTransitGeofenceMaxRadius();
    radius = config.getStationaryGeofenceRadius();
    maxRadius = config.getStationaryGeofenceMaxRadius();
    latency = config.getDefaultSleepLatency();
    maxLatency = config.getMaxSleepLatency();
    maxRuns = config.getMaxRunsPerInterval();
    expThreshold = config.getExponentialThreshold();
    transitBackoff = backoffName(config.getTransitBackoff());
    responsivenessDelay = config.getResponsivenessDelay();
    activityTransitionsEnabled = config.isActivityTransitionsEnabled();
    sgEnabled = config.isStationaryGeofenceEnabled();
    meaningfulTimes = new ArrayList<>();
    wakeupAlarmEnabled = config.isUseWakeupAlarm();
    geofenceDuration = config.getGeofenceDuration();
    for (MeaningfulTimeData meaningfulTimeData : config.getMeaningfulTimes()) {
      meaningfulTimes.add(new HourMinute(meaningfulTimeData));
    }
    stationaryTransitions = new HashSet<>();
    for (SdkActivityTransition activityTransition : config.getStationaryTransitions()) {
      stationaryTransitions.add(new ActivityTransitionInfo(activityTransition));
    }
    transitTransitions = new HashSet<>();
    for (SdkActivityTransition activityTransition : config.getTransitTransitions()) {
      transitTransitions.add(new ActivityTransitionInfo(activityTransition));
    }
  }

  public VisitPredictionConfig build() {
    // A null list or set stays null for the builder, so an unset collection can be told apart from
    // an empty one; otherwise each element is converted to its built type.
    Set<MeaningfulTimeData> meaningfulTimesValue = null;
    if (meaningfulTimes != null) {
      // The values are collected into a HashSet, so HourMinute entries that convert to equal
      // MeaningfulTimeData values collapse into one and the list order is lost.
      meaningfulTimesValue = new HashSet<>();
      for (HourMinute ht : meaningfulTimes) {
        meaningfulTimesValue.add(ht.toTimeRecord());
      }
    }
    Set<SdkActivityTransition> stationaryTrans = null;
    if (stationaryTransitions != null) {
      stationaryTrans = new HashSet<>();
      for (ActivityTransitionInfo ai : stationaryTransitions) {
        stationaryTrans.add(ai.toActivityTransition());
      }
    }
    Set<SdkActivityTransition> transitTrans = null;
    if (transitTransitions != null) {
      transitTrans = new HashSet<>();
      for (ActivityTransitionInfo ai : transitTransitions) {
        transitTrans.add(ai.toActivityTransition());
      }
    }
    // This is null when no backoff name was ever set, so the builder receives null rather than a
    // default code.
    Integer backoffValue = backoffCode();

    return new VisitPredictionConfig.VisitPredictionConfigBuilder()
            .setEnabled(enabled)
            .setTransitGeofenceDwellTime(dwellTime)
            .setTransitGeofenceRadius(transitRadius)
            .setTransitGeofenceMaxRadius(transitMaxRadius)
            .setStationaryGeofenceRadius(radius)
            .setStationaryGeofenceMaxRadius(maxRadius)
            .setDefaultSleepLatency(latency)
            .setMaxSleepLatency(maxLatency)
            .setMaxRunsPerInterval(maxRuns)
            .setExponentialThreshold(expThreshold)
            .setTransitBackoff(backoffValue)
            .setMeaningfulTimes(meaningfulTimesValue)
            .setUseWakeupAlarm(wakeupAlarmEnabled)
            .setGeofenceDuration(geofenceDuration)
            .setResponsivenessDelay(responsivenessDelay)
            .setStationaryGeofenceEnabled(sgEnabled)
            .setStationaryTransitions(stationaryTrans)
            .setTransitTransitions(transitTrans)
            .setActivityTransitionsEnabled(activityTransitionsEnabled)
            .setProximityAlertEnabled(paEnabled)
            .setTransitGeofenceEnabled(tgEnabled)
            .build();
  }

  // 0 is the constant backoff, any other code is linear
  static String backoffName(int code) {
    // backoffCode maps linear back to 1, so any code other than 0 or 1, for example 2, comes back
    // as 1 after a round trip through the name.
    switch (code) {
      case 0:
        return "constant";
      default:
        return "linear";
    }
  }

  /**
   * Inverse of backoffName: constant gives 0, any other non-null string, including an unknown one
   * such as exponential, gives 1, and a null name gives null.
   */
  private Integer backoffCode() {
    if (transitBackoff != null) {
      switch (transitBackoff) {
        case "constant":
          return 0;
        case "linear":
        default:
          return 1;
      }
    }
    return null;
  }

  public MutableGeofenceTrackingConfig() {
  }

  @Override public void parseFromJSON(JSONObject json) {
    GeofenceTrackingConfigJson.fillFromJson(this, json);
  }

  @Override public JSONObject parseToJSON() throws NetworkException {
    return GeofenceTrackingConfigJson.toJson(this);
  }

  /**
   * Starts from all-null fields, so only keys present in the JSON get values; a parse failure
   * escapes as NetworkException, which this constructor declares so that callers can catch it.
   */
  public MutableGeofenceTrackingConfig(JSONObject json) throws NetworkException {
    this();
    this.parseFromJSON(json);
  }
}
