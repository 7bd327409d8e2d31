/*
 * Holds storage limits as nullable boxed fields, which are read from or written to JSON through
 * DatabaseConfigJson and then turned into an immutable VisitsStorageConfig by build.
 */
package com.nornera.android.location.detection;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class MutableDatabaseConfig
    implements JsonModel {

  Integer fingerprintTableMaxRows;

  Integer pipelineTableMaxRows;

  Integer statesTableMaxRows;

  Long databaseMaxSize;

  public MutableDatabaseConfig() {
  }

  public VisitsStorageConfig build() {
    // Every field goes straight to its builder setter with no default filled in here, so a field
    // never set from JSON is still null at this point.
    return new VisitsStorageConfig.VisitsStorageConfigBuilder().setFingerprintTableMaxRows(fingerprintTableMaxRows)
        .setPipelineTableMaxRows(pipelineTableMaxRows)
        .setStatesTableMaxRows(statesTableMaxRows)
        .setDatabaseMaxSize(databaseMaxSize)
        .build();
  }

  @Override
  public void parseFromJSON(JSONObject json) {
    DatabaseConfigJson.fillFromJson(this, json);
  }

  @Override
  public JSONObject parseToJSON() throws NetworkException {
    return DatabaseConfigJson.toJson(this);
  }
}
