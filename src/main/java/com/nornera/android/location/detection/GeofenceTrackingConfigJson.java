/*
 * Converts a MutableGeofenceTrackingConfig to and from a JSONObject. Scalar fields map to
 * snake_case keys, and the three collections map to JSON arrays whose elements are written and
 * read by the element types' own parseToJSON and parseFromJSON. Reading is a merge: fillFromJson
 * changes only fields whose keys carry a non-null value, and a collection that is read replaces
 * the previous one entirely. Both directions turn a JSONException into a NetworkException, which
 * fillFromJson raises without declaring it.
 */
package com.nornera.android.location.detection;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

public final class GeofenceTrackingConfigJson {

  /**
   * A null scalar leaves its key out of the result, since org.json removes a key that is put with
   * a null value.
   */
  public static JSONObject toJson(MutableGeofenceTrackingConfig mutable)
      throws NetworkException {
    try {
      JSONObject json = new JSONObject();
      json.put("enabled", mutable.enabled);
      json.put("dwell_time", mutable.dwellTime);
      json.put("transit_radius", mutable.transitRadius);
      json.put("transit_max_radius", mutable.transitMaxRadius);
      json.put("radius", mutable.radius);
      json.put("max_radius", mutable.maxRadius);
      json.put("latency", mutable.latency);
      json.put("max_latency", mutable.maxLatency);
      json.put("max_runs", mutable.maxRuns);
      json.put("exp_threshold", mutable.expThreshold);
      json.put("transit_backoff", mutable.transitBackoff);
      // A null list writes no key, while null entries inside a non-null list are skipped, so a
      // list of [a, null, b] becomes a two-element array.
      if (mutable.meaningfulTimes != null) {
        JSONArray jsonArray = new JSONArray();
        for (HourMinute hr : mutable.meaningfulTimes) {
          if (hr != null) {
            jsonArray.put(hr.parseToJSON());
          }
        }
        json.put("meaningful_times", jsonArray);
      }
      json.put("wakeup_alarm_enabled", mutable.wakeupAlarmEnabled);
      json.put("geofence_duration", mutable.geofenceDuration);
      json.put("responsiveness_delay", mutable.responsivenessDelay);
      json.put("sg_enabled", mutable.sgEnabled);
      // The transition sets follow the same rule; the array order follows the set's iteration
      // order, which for a HashSet is unspecified.
      if (mutable.stationaryTransitions != null) {
        JSONArray stationaryTransitions = new JSONArray();
        for (ActivityTransitionInfo ai : mutable.stationaryTransitions) {
          if (ai != null) {
            stationaryTransitions.put(ai.parseToJSON());
          }
        }
        json.put("stationary_transitions", stationaryTransitions);
      }
      if (mutable.transitTransitions != null) {
        JSONArray transitTransitions = new JSONArray();
        for (ActivityTransitionInfo ai : mutable.transitTransitions) {
          if (ai != null) {
            transitTransitions.put(ai.parseToJSON());
          }
        }
        json.put("transit_transitions", transitTransitions);
      }
      json.put("activity_transitions_enabled", mutable.activityTransitionsEnabled);
      json.put("pa_enabled", mutable.paEnabled);
      json.put("tg_enabled", mutable.tgEnabled);
      return json;
    } catch (JSONException e) {
      //noinspection ThrowableResultOfMethodCallIgnored
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  @SneakyThrows
  public static void fillFromJson(MutableGeofenceTrackingConfig self, JSONObject in) {
    try {
      // Absent keys and JSON null leave the current value untouched; a value that cannot be read
      // as the requested type makes the getter throw, which ends parsing with the earlier fields
      // already updated.
      if (!in.isNull("enabled")) {
        self.enabled = in.getBoolean("enabled");
      }
      if (!in.isNull("dwell_time")) {
        self.dwellTime = in.getLong("dwell_time");
      }
      if (!in.isNull("transit_radius")) {
        self.transitRadius = in.getDouble("transit_radius");
      }
      if (!in.isNull("transit_max_radius")) {
        self.transitMaxRadius = in.getDouble("transit_max_radius");
      }
      if (!in.isNull("radius")) {
        self.radius = in.getInt("radius");
      }
      if (!in.isNull("max_radius")) {
        self.maxRadius = in.getInt("max_radius");
      }
      if (!in.isNull("latency")) {
        self.latency = in.getLong("latency");
      }
      if (!in.isNull("max_latency")) {
        self.maxLatency = in.getLong("max_latency");
      }
      if (!in.isNull("max_runs")) {
        self.maxRuns = in.getInt("max_runs");
      }
      if (!in.isNull("exp_threshold")) {
        self.expThreshold = in.getInt("exp_threshold");
      }
      if (!in.isNull("transit_backoff")) {
        // The backoff is kept as the raw string; MutableGeofenceTrackingConfig turns it into a
        // numeric code only when build runs.
        self.transitBackoff = in.getString("transit_backoff");
      }
      // The list is replaced before the value is checked as an array, so a non-array value such as
      // 5 leaves an empty list in place of the old one; each element must be an object, or
      // getJSONObject throws and the list stays partly filled.
      if (!in.isNull("meaningful_times")) {
        self.meaningfulTimes = new ArrayList<>();
        JSONArray array = in.optJSONArray("meaningful_times");
        if (array != null) {
          for (int i = 0; i < array.length(); i++) {
            HourMinute hm = new HourMinute();
            hm.parseFromJSON(array.getJSONObject(i));
            self.meaningfulTimes.add(hm);
          }
        }
      }
      if (!in.isNull("wakeup_alarm_enabled")) {
        self.wakeupAlarmEnabled = in.getBoolean("wakeup_alarm_enabled");
      }
      if (!in.isNull("geofence_duration")) {
        self.geofenceDuration = in.getLong("geofence_duration");
      }
      if (!in.isNull("responsiveness_delay")) {
        self.responsivenessDelay = in.getInt("responsiveness_delay");
      }
      if (!in.isNull("sg_enabled")) {
        self.sgEnabled = in.getBoolean("sg_enabled");
      }
      if (!in.isNull("stationary_transitions")) {
        // Parsed transitions go into a HashSet, so entries whose ActivityTransitionInfo objects
        // are equal are stored once and the input order is not kept.
        self.stationaryTransitions = new HashSet<>();
        JSONArray array = in.optJSONArray("stationary_transitions");
        if (array != null) {
          for (int i = 0; i < array.length(); i++) {
            ActivityTransitionInfo ai = new ActivityTransitionInfo();
            ai.parseFromJSON(array.getJSONObject(i));
            self.stationaryTransitions.add(ai);
          }
        }
      }
      // Handled the same way as the stationary transitions, into a separate set.
      if (!in.isNull("transit_transitions")) {
        self.transitTransitions = new HashSet<>();
        JSONArray array = in.optJSONArray("transit_transitions");
        if (array != null) {
          for (int i = 0; i < array.length(); i++) {
            ActivityTransitionInfo ai = new ActivityTransitionInfo();
            ai.parseFromJSON(array.getJSONObject(i));
            self.transitTransitions.add(ai);
          }
        }
      }
      if (!in.isNull("activity_transitions_enabled")) {
        self.activityTransitionsEnabled = in.getBoolean("activity_transitions_enabled");
      }
      if (!in.isNull("pa_enabled")) {
        self.paEnabled = in.getBoolean("pa_enabled");
      }
      if (!in.isNull("tg_enabled")) {
        self.tgEnabled = in.getBoolean("tg_enabled");
      }
    } catch (JSONException e) {
      //noinspection ThrowableResultOfMethodCallIgnored
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
