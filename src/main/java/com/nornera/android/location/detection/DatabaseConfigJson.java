/*
 * Converts a MutableDatabaseConfig to and from a JSONObject, with one snake_case key per field.
 * The three row limits are handled as int and the size as long. toJson and fillFromJson must use
 * identical key strings for a value to survive a round trip, and both wrap any JSONException in a
 * NetworkException.
 */
package com.nornera.android.location.detection;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

public final class DatabaseConfigJson {

  /**
   * Each boxed field goes through put(String, Object), and org.json drops the key when the value
   * is null, so an unset field is left out of the result instead of being written as JSON null.
   */
  public static JSONObject toJson(MutableDatabaseConfig mutable)
      throws NetworkException {
    try {
      JSONObject json = new JSONObject();
      json.put("fingerprint_table_max_rows", mutable.fingerprintTableMaxRows);
      json.put("pipeline_table_max_rows", mutable.pipelineTableMaxRows);
      json.put("states_table_max_rows", mutable.statesTableMaxRows);
      json.put("database_max_size", mutable.databaseMaxSize);
      return json;
    } catch (JSONException e) {
      //noinspection ThrowableResultOfMethodCallIgnored
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  @SneakyThrows
  public static void fillFromJson(MutableDatabaseConfig self, JSONObject in) {
    try {
      if (!in.isNull("fingerprint_table_max_rows")) {
        self.fingerprintTableMaxRows = in.getInt("fingerprint_table_max_rows");
      }
      if (!in.isNull("pipeline_table_max_rows")) {
        self.pipelineTableMaxRows = in.getInt("pipeline_table_max_rows");
      }
      if (!in.isNull("states_table_max_rows")) {
        self.statesTableMaxRows = in.getInt("states_table_max_rows");
      }
      if (!in.isNull("database_max_size")) {
        self.databaseMaxSize = in.getLong("database_max_size");
      }
    } catch (JSONException e) {
      //noinspection ThrowableResultOfMethodCallIgnored
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
