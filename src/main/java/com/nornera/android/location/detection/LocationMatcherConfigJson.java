/*
 * Converts a MutableLocationMatcherConfig to and from a JSONObject, with one snake_case key per
 * scalar field, mixing booleans, ints, floats and doubles. fillFromJson merges, touching only keys
 * present with a non-null value, and toJson omits null fields; each side wraps a JSONException in
 * a NetworkException. The three float fields are read as double and narrowed, so they keep only
 * float precision.
 */
package com.nornera.android.location.detection;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

public final class LocationMatcherConfigJson {

  public static JSONObject toJson(MutableLocationMatcherConfig mutable)
          throws NetworkException {
    try {
      // A Float or Double that is NaN or infinite makes put throw JSONException, which surfaces
      // here as NetworkException; a null value is accepted and simply leaves its key out.
      JSONObject json = new JSONObject();
      json.put("enabled", mutable.enabled);
      json.put("gps_distance", mutable.gpsDistance);
      json.put("wifi_similarity", mutable.wifiSimilarity);
      json.put("connected_factor", mutable.connectedFactor);
      json.put("act_recog_min_confidence", mutable.actRecogMinConfidence);
      json.put("mobile_network_ratio", mutable.mobileNetworkRatio);
      json.put("ww_enabled", mutable.wwEnabled);
      json.put("wifi_matcher_enabled", mutable.wifiMatcherEnabled);
      json.put("gps_matcher_enabled", mutable.gpsMatcherEnabled);
      json.put("mobile_network_matcher_enabled", mutable.mobileNetworkMatcherEnabled);
      json.put("eagerness_factor", mutable.eagernessFactor);
      json.put("wifi_match_threshold", mutable.wifiMatchThreshold);
      json.put("wifi_mismatch_threshold", mutable.wifiMismatchThreshold);
      json.put("network_max_absolute_score", mutable.networkMaxAbsoluteScore);
      json.put("network_match_threshold", mutable.networkMatchThreshold);
      json.put("network_mismatch_threshold", mutable.networkMismatchThreshold);
      json.put("indoor_score_limit", mutable.indoorScoreLimit);
      json.put("outdoor_score_limit", mutable.outdoorScoreLimit);
      json.put("transit_localization_limit", mutable.transitLocalizationLimit);
      return json;
    } catch (JSONException e) {
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  @SneakyThrows
  public static void fillFromJson(MutableLocationMatcherConfig self,
                                  JSONObject in) {
    try {
      // Keys that are absent or JSON null keep the field's current value, so callers can apply a
      // partial update on top of an existing object.
      if (!in.isNull("enabled")) {
        self.enabled = in.getBoolean("enabled");
      }
      if (!in.isNull("gps_distance")) {
        // The value is narrowed to float here: a JSON value beyond float range, such as 1e39,
        // becomes Infinity, and a later toJson on this object then fails on that field.
        self.gpsDistance = (float) in.getDouble("gps_distance");
      }
      if (!in.isNull("wifi_similarity")) {
        self.wifiSimilarity = (float) in.getDouble("wifi_similarity");
      }
      if (!in.isNull("connected_factor")) {
        // getInt truncates a fractional number, so a JSON value of 2.7 is stored as 2; the same
        // holds for the other int keys.
        self.connectedFactor = in.getInt("connected_factor");
      }
      if (!in.isNull("act_recog_min_confidence")) {
        self.actRecogMinConfidence = in.getInt("act_recog_min_confidence");
      }
      if (!in.isNull("mobile_network_ratio")) {
        self.mobileNetworkRatio = (float) in.getDouble("mobile_network_ratio");
      }
      if (!in.isNull("ww_enabled")) {
        self.wwEnabled = in.getBoolean("ww_enabled");
      }
      if (!in.isNull("wifi_matcher_enabled")) {
        self.wifiMatcherEnabled = in.getBoolean("wifi_matcher_enabled");
      }
      if (!in.isNull("gps_matcher_enabled")) {
        self.gpsMatcherEnabled = in.getBoolean("gps_matcher_enabled");
      }
      if (!in.isNull("mobile_network_matcher_enabled")) {
        self.mobileNetworkMatcherEnabled = in.getBoolean("mobile_network_matcher_enabled");
      }
      // From here on the keys are read as double without narrowing, except
      // transit_localization_limit, which is read as int.
      if (!in.isNull("eagerness_factor")) {
        self.eagernessFactor = in.getDouble("eagerness_factor");
      }
      if (!in.isNull("wifi_match_threshold")) {
        self.wifiMatchThreshold = in.getDouble("wifi_match_threshold");
      }
      if (!in.isNull("wifi_mismatch_threshold")) {
        self.wifiMismatchThreshold = in.getDouble("wifi_mismatch_threshold");
      }
      if (!in.isNull("network_max_absolute_score")) {
        self.networkMaxAbsoluteScore = in.getDouble("network_max_absolute_score");
      }
      if (!in.isNull("network_match_threshold")) {
        self.networkMatchThreshold = in.getDouble("network_match_threshold");
      }
      if (!in.isNull("network_mismatch_threshold")) {
        self.networkMismatchThreshold = in.getDouble("network_mismatch_threshold");
      }
      if (!in.isNull("indoor_score_limit")) {
        self.indoorScoreLimit = in.getDouble("indoor_score_limit");
      }
      if (!in.isNull("outdoor_score_limit")) {
        self.outdoorScoreLimit = in.getDouble("outdoor_score_limit");
      }
      if (!in.isNull("transit_localization_limit")) {
        self.transitLocalizationLimit = in.getInt("transit_localization_limit");
      }
    } catch (JSONException e) {
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
