/*
 * Converts a MutablePlaceCategoryConfig to and from a JSONObject: scalars map to snake_case keys
 * and the two name lists map to arrays of strings. fillFromJson merges, changing only keys that
 * carry a non-null value, while toJson omits null fields; both wrap a JSONException in a
 * NetworkException. The similarity is stored as float, narrowed from the double that the JSON
 * getter returns.
 */
package com.nornera.android.location.detection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

public final class PlaceCategoryConfigJson {

  public static JSONObject toJson(MutablePlaceCategoryConfig mutable)
      throws NetworkException {
    try {
      JSONObject json = new JSONObject();
      json.put("enabled", mutable.enabled);
      // This is written under grocery_stores_similarity, which differs from the field name;
      // fillFromJson reads the same key, so both must change together.
      json.put("grocery_stores_similarity", mutable.grocerySimilarity);
      // A null list writes no key, and null names inside the list are dropped, so ["a", null]
      // becomes ["a"].
      if (mutable.groceryNames != null) {
        JSONArray jsonArray = new JSONArray();
        for (String s : mutable.groceryNames) {
          if (s != null) {
            jsonArray.put(s);
          }
        }
        json.put("grocery_names", jsonArray);
      }
      json.put("home_work_radius", mutable.homeWorkRadius);
      json.put("home_work_latency", mutable.homeWorkLatency);
      json.put("shopping_malls_latency", mutable.shoppingMallsLatency);
      if (mutable.shoppingNames != null) {
        JSONArray jsonArray = new JSONArray();
        for (String s : mutable.shoppingNames) {
          if (s != null) {
            jsonArray.put(s);
          }
        }
        json.put("shopping_names", jsonArray);
      }
      json.put("velocity_threshold", mutable.velocityThreshold);
      json.put("constant_wake_up_interval", mutable.constantWakeUpInterval);
      return json;
    } catch (JSONException e) {
      //noinspection ThrowableResultOfMethodCallIgnored
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  @SneakyThrows
  public static void fillFromJson(MutablePlaceCategoryConfig self, JSONObject in) {
    try {
      if (!in.isNull("enabled")) {
        self.enabled = in.getBoolean("enabled");
      }
      if (!in.isNull("grocery_stores_similarity")) {
        self.grocerySimilarity = (float) in.getDouble("grocery_stores_similarity");
      }
      if (!in.isNull("grocery_names")) {
        // The list is created before the type check, so a non-array value such as true leaves an
        // empty list in place of the old one.
        self.groceryNames = new ArrayList<>();
        JSONArray array = in.optJSONArray("grocery_names");
        if (array != null) {
          for (int i = 0; i < array.length(); i++) {
            self.groceryNames.add(array.getString(i));
          }
        }
      }
      // The radius is read as int, so a fractional number is truncated; for example, 150.9 becomes
      // 150.
      if (!in.isNull("home_work_radius")) {
        self.homeWorkRadius = in.getInt("home_work_radius");
      }
      if (!in.isNull("home_work_latency")) {
        self.homeWorkLatency = in.getLong("home_work_latency");
      }
      if (!in.isNull("shopping_malls_latency")) {
        self.shoppingMallsLatency = in.getLong("shopping_malls_latency");
      }
      // Handled like grocery_names, into its own list.
      if (!in.isNull("shopping_names")) {
        self.shoppingNames = new ArrayList<>();
        JSONArray array = in.optJSONArray("shopping_names");
        if (array != null) {
          for (int i = 0; i < array.length(); i++) {
            self.shoppingNames.add(array.getString(i));
          }
        }
      }
      if (!in.isNull("velocity_threshold")) {
        self.velocityThreshold = in.getDouble("velocity_threshold");
      }
      if (!in.isNull("constant_wake_up_interval")) {
        self.constantWakeUpInterval = in.getLong("constant_wake_up_interval");
      }
    } catch (JSONException e) {
      //noinspection ThrowableResultOfMethodCallIgnored
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
