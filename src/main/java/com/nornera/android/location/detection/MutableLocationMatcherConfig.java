/*
 * Mutable, JSON-friendly copy of a VisitDetectionConfig. The config constructor copies every
 * getter into a boxed field, LocationMatcherConfigJson reads and writes those fields, and build
 * produces a new VisitDetectionConfig. The JSON constructor starts from all-null fields, so values
 * missing from the input are still null when build hands them to the builder.
 */
package com.nornera.android.location.detection;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class MutableLocationMatcherConfig
        implements JsonModel {

  Boolean enabled;

  /**
   * Three thresholds are Float while the other numeric scores are Double; the JSON layer narrows
   * only these three when reading.
   */
  Float gpsDistance;

  Float wifiSimilarity;

  Integer connectedFactor;

  Integer actRecogMinConfidence;

  Float mobileNetworkRatio;

  Boolean wwEnabled;

  Boolean wifiMatcherEnabled;

  Boolean gpsMatcherEnabled;

  Boolean mobileNetworkMatcherEnabled;

  Double eagernessFactor;

  Double wifiMatchThreshold;

  Double wifiMismatchThreshold;

  Double networkMatchThreshold;

  Double networkMismatchThreshold;

  Double networkMaxAbsoluteScore;

  Double indoorScoreLimit;

  Double outdoorScoreLimit;

  Integer transitLocalizationLimit;

  /**
   * Copies the built config field by field, so a later toJson writes every key for which the
   * getter returned a non-null value.
   */
  public MutableLocationMatcherConfig(VisitDetectionConfig config) {
    enabled = config.isEnabled();
    wwEnabled = config.isWifiWeightEnabled();
    gpsDistance = config.getGpsDistanceThreshold();
    wifiSimilarity = config.getWifiSimilarityThreshold();
    connectedFactor = config.getConnectedFactor();
    actRecogMinConfidence = config.getActivityRecognitionMinConfidence();
    mobileNetworkRatio = config.getMobileNetworkMinimumCommonRatio();
    wifiMatcherEnabled = config.isWifiMatcherEnabled();
    gpsMatcherEnabled = config.isGpsMatcherEnabled();
    mobileNetworkMatcherEnabled = config.isMobileNetworkMatcherEnabled();
    eagernessFactor = config.getEagernessFactor();
    wifiMatchThreshold = config.getWifiMatchThreshold();
    wifiMismatchThreshold = config.getWifiMismatchThreshold();
    networkMaxAbsoluteScore = config.getNetworkMaxAbsoluteScore();
    networkMatchThreshold = config.getNetworkMatchThreshold();
    networkMismatchThreshold = config.getNetworkMismatchThreshold();
    indoorScoreLimit = config.getIndoorScoreLimit();
    outdoorScoreLimit = config.getOutdoorScoreLimit();
    transitLocalizationLimit = config.getTransitLocalizationLimit();
  }

  public VisitDetectionConfig build() {
    // Setters receive the fields exactly as stored, with no defaulting here, so any field that is
    // still null is passed on as null.
    return new VisitDetectionConfig.VisitDetectionConfigBuilder().setEnabled(enabled)
        .setGpsDistanceThreshold(gpsDistance)
        .setWifiSimilarityThreshold(wifiSimilarity)
        .setConnectedFactor(connectedFactor)
        .setActivityRecognitionMinConfidence(actRecogMinConfidence)
        .setMobileNetworkMinimumCommonRatio(mobileNetworkRatio)
        .setWifiWeightEnabled(wwEnabled)
        .setWifiMatcherEnabled(wifiMatcherEnabled)
        .setGpsMatcherEnabled(gpsMatcherEnabled)
        .setMobileNetworkMatcherEnabled(mobileNetworkMatcherEnabled)
        .setEagernessFactor(eagernessFactor)
        .setWifiMatchThreshold(wifiMatchThreshold)
        .setWifiMismatchThreshold(wifiMismatchThreshold)
        .setNetworkMaxAbsoluteScore(networkMaxAbsoluteScore)
        .setNetworkMatchThreshold(networkMatchThreshold)
        .setNetworkMismatchThreshold(networkMismatchThreshold)
        .setIndoorScoreLimit(indoorScoreLimit)
        .setOutdoorScoreLimit(outdoorScoreLimit)
        .setTransitLocalizationLimit(transitLocalizationLimit)
        .build();
  }

  /**
   * Leaves every field null; the JSON constructor calls it before parsing.
   */
  public MutableLocationMatcherConfig() {
  }

  @Override
  public void parseFromJSON(JSONObject json) {
    LocationMatcherConfigJson.fillFromJson(this, json);
  }

  @Override
  public JSONObject parseToJSON() throws NetworkException {
    return LocationMatcherConfigJson.toJson(this);
  }

  /**
   * Parse errors from fillFromJson reach the caller as NetworkException, which is declared here
   * even though parseFromJSON itself does not declare it.
   */
  public MutableLocationMatcherConfig(JSONObject json) throws NetworkException {
    this();
    this.parseFromJSON(json);
  }
}
