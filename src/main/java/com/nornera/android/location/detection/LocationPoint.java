/*
 * Carries a latitude, longitude and accuracy that LocationPointJson reads from or writes to JSON,
 * and turns them into a GpsFix tagged with Android's network location provider.
 */
package com.nornera.android.location.detection;

import android.location.LocationManager;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class LocationPoint implements JsonModel {

    double latitude;
    double longitude;
    float accuracy;

    /**
     * Fields that were never set stay at 0, so a point parsed from JSON without coordinates yields
     * a fix at 0, 0.
     */
    public GpsFix toNetworkLocation() {
        return new GpsFix.Builder()
                .setProvider(LocationManager.NETWORK_PROVIDER)
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setAccuracy(accuracy)
                .build();
    }

    @Override
    public void parseFromJSON(final JSONObject jsonObj) {
        LocationPointJson.fromJson(this, jsonObj);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException {
        return LocationPointJson.toJson(this);
    }
}
