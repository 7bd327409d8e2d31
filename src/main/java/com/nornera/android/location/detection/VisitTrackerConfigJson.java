/*
 * Converts a MutableVisitTrackerConfig to and from a JSONObject, with one snake_case key per
 * scalar field. toJson leaves out null fields, fillFromJson overwrites only keys present with a
 * non-null value, and both wrap a JSONException in a NetworkException.
 */
package com.nornera.android.location.detection;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

public final class VisitTrackerConfigJson {

  public static JSONObject toJson(MutableVisitTrackerConfig mutable)
      throws NetworkException {
    try {
      JSONObject json = new JSONObject();
      json.put("refresh_latency", mutable.refreshLatency);
      json.put("pending_visits_limit", mutable.pendingVisitsLimit);
      json.put("wifi_filter_enabled", mutable.wifiFilterEnabled);
      json.put("min_entropy", mutable.minEntropy);
      json.put("ss_threshold", mutable.ssThreshold);
      return json;
    } catch (JSONException e) {
      //noinspection ThrowableResultOfMethodCallIgnored
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  @SneakyThrows
  public static void fillFromJson(MutableVisitTrackerConfig self, JSONObject in) {
    try {
      // A missing key leaves the field as it was, so parsing into a fresh object leaves unset
      // fields null; getLong truncates fractional numbers, so 1500.7 becomes 1500.
      if (!in.isNull("refresh_latency")) {
        self.refreshLatency = in.getLong("refresh_latency");
      }
      if (!in.isNull("pending_visits_limit")) {
        self.pendingVisitsLimit = in.getInt("pending_visits_limit");
      }
      if (!in.isNull("wifi_filter_enabled")) {
        self.wifiFilterEnabled = in.getBoolean("wifi_filter_enabled");
      }
      if (!in.isNull("min_entropy")) {
        self.minEntropy = in.getInt("min_entropy");
      }
      if (!in.isNull("ss_threshold")) {
        self.ssThreshold = in.getInt("ss_threshold");
      }
    } catch (JSONException e) {
      //noinspection ThrowableResultOfMethodCallIgnored
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
