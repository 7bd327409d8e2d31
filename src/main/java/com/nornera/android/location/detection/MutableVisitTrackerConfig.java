/*
 * Holds visit-client settings as nullable boxed fields, which are read and written through
 * VisitTrackerConfigJson and converted by build into a VisitsClientConfig.
 */
package com.nornera.android.location.detection;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class MutableVisitTrackerConfig
    implements JsonModel {

  Long refreshLatency;

  Integer pendingVisitsLimit;

  Boolean wifiFilterEnabled;

  Integer minEntropy;

  Integer ssThreshold;

  public MutableVisitTrackerConfig() {
  }

  public VisitsClientConfig build() {
    // Any field never set from JSON is still null when it is handed to the builder; nothing here
    // supplies a default.
    return new VisitsClientConfig.VisitsClientConfigBuilder().setRefreshLatency(refreshLatency)
        .setPendingVisitsLimit(pendingVisitsLimit)
        .setWifiFilterEnabled(wifiFilterEnabled)
        .setMinimumEntropy(minEntropy)
        .setSignalStrengthThreshold(ssThreshold)
        .build();
  }

  @Override
  public void parseFromJSON(JSONObject json) {
    VisitTrackerConfigJson.fillFromJson(this, json);
  }

  @Override
  public JSONObject parseToJSON() throws NetworkException {
    return VisitTrackerConfigJson.toJson(this);
  }
}
