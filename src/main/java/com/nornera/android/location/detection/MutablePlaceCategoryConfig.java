/*
 * Holds settings for a VisitsModeManagerConfig as nullable boxed fields, which are filled or
 * written through PlaceCategoryConfigJson and turned into the built config by build.
 */
package com.nornera.android.location.detection;

import java.util.List;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class MutablePlaceCategoryConfig
    implements JsonModel {

  Boolean enabled;

  Float grocerySimilarity;

  /**
   * Stays null until it is parsed; when the JSON key holds a non-array value, this becomes an
   * empty list rather than null.
   */
  List<String> groceryNames;

  Integer homeWorkRadius;

  Long homeWorkLatency;

  Long shoppingMallsLatency;

  List<String> shoppingNames;

  Double velocityThreshold;

  Long constantWakeUpInterval;

  public MutablePlaceCategoryConfig() {
  }

  public VisitsModeManagerConfig build() {
    // The two name lists are passed on as the same list objects and are not copied by this method.
    return new VisitsModeManagerConfig.VisitsModeManagerConfigBuilder().setEnabled(enabled)
        .setHomeWorkGeofenceRadius(homeWorkRadius)
        .setHomeWorkLatency(homeWorkLatency)
        .setShoppingMallsLatency(shoppingMallsLatency)
        .setGroceryStoresWifiSimilarityThreshold(grocerySimilarity)
        .setShoppingMallWifiNames(shoppingNames)
        .setGroceryStoreWifiNames(groceryNames)
        .setVelocityThreshold(velocityThreshold)
        .setConstantWakeUpInterval(constantWakeUpInterval)
        .build();
  }

  @Override
  public void parseFromJSON(JSONObject json) {
    PlaceCategoryConfigJson.fillFromJson(this, json);
  }

  @Override
  public JSONObject parseToJSON() throws NetworkException {
    return PlaceCategoryConfigJson.toJson(this);
  }
}
