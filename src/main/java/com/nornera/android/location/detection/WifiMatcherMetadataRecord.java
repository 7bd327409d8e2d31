/*
 * Storable form of a Wi-Fi matcher result: a nullable connected flag, a score and a nullable
 * similarity. It converts to and from WifiMatcherMetadata and is serialised through
 * WifiMatcherRecordJson.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONObject;

/**
 * Encapsulates the result information produced by the wifi matcher
 */
public class WifiMatcherMetadataRecord implements JsonModel {

    Boolean wifiConnected;

    /**
     * Primitive, so a record read from JSON without wifi_score holds 0.0 rather than null.
     */
    double wifiScore;

    Double wifiSimilarity;

    public WifiMatcherMetadataRecord() {
    }

    /**
     * Nullable fields go to the builder as they are, so a null flag or similarity stays null in
     * the result.
     */
    public WifiMatcherMetadata toWifiMatcherMetadata() {
        return new WifiMatcherMetadata.Builder()
                .setConnectedMatch(wifiConnected)
                .setSimilarity(wifiSimilarity)
                .setScore(wifiScore)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json) {
        WifiMatcherRecordJson.fillFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException {
        return WifiMatcherRecordJson.toJson(this);
    }

    public WifiMatcherMetadataRecord(WifiMatcherMetadata wifiMatcherMetadata) {
        wifiConnected  = wifiMatcherMetadata.getConnectedMatch();
        wifiScore = wifiMatcherMetadata.getScore();
        wifiSimilarity = wifiMatcherMetadata.getSimilarity();
    }
}
