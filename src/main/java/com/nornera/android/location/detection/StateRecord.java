/*
 * Holds a detection result in a form that can be written to JSON: a state name, a confidence, an
 * environment and up to four optional matcher metadata records. The DetectionMetadata constructor
 * copies each part out, turns the environment code into a name and wraps each matcher that is
 * present. toRecord reverses this through the builder, and StateRecordJson serialises the same
 * fields.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONObject;

public class StateRecord implements JsonModel
{
    String state;
    double confidence;
    /**
     * Kept as a name such as "indoor" rather than as the integer code, using EnvironmentState's
     * mappings.
     */
    String environmentState;

    WifiMatcherMetadataRecord wifiMatcher;
    GpsMetrics gpsMatcher;
    NetworkScanStats networkMatcher;
    ActivityResult activityMatcher;


    /**
     * Leaves all fields at their defaults, null and 0.0 for confidence, until parseFromJSON fills
     * them.
     */
    public StateRecord()
    {

    }

    public StateRecord(DetectionMetadata metadata)
    {
        state = metadata.getState();
        confidence = metadata.getConfidence();
        // Codes other than 1 and 2 become "unknown", so toRecord gives back 0 for them. For
        // example, a metadata environment of 5 returns as 0.
        environmentState = EnvironmentState.toEnvironmentName(metadata.getEnvironment());

        WifiMatcherMetadata wifiMatcherMetadata = metadata.getWifiMatcherMetadata();
        if (wifiMatcherMetadata != null)
        {
            wifiMatcher = new WifiMatcherMetadataRecord(wifiMatcherMetadata);
        }

        GpsMatcherMetadata gpsMatcherMetadata = metadata.getGpsMatcherMetadata();
        if (gpsMatcherMetadata != null)
        {
            gpsMatcher = new GpsMetrics(gpsMatcherMetadata);
        }

        ConnectionDetail networkMatcherMetadata = metadata.getNetworkMatcherMetadata();
        if (networkMatcherMetadata != null)
        {
            networkMatcher = new NetworkScanStats(networkMatcherMetadata);
        }

        ActivityMatcherMetadata activityMatcherMetadata = metadata.getActivityMatcherMetadata();
        if (activityMatcherMetadata != null)
        {
            activityMatcher = new ActivityResult(activityMatcherMetadata);
        }
    }


    public DetectionMetadata toRecord()
    {
        // Each matcher record is converted only when present; otherwise it is passed to the
        // builder as null.
        WifiMatcherMetadata wifiMatcherMetadata = null;
        if (wifiMatcher != null)
        {
            wifiMatcherMetadata = wifiMatcher.toWifiMatcherMetadata();
        }
        GpsMatcherMetadata gpsMatcherMetadata = null;
        if (gpsMatcher != null)
        {
            gpsMatcherMetadata = gpsMatcher.toModel();
        }
        ConnectionDetail networkMatcherMetadata = null;
        if (networkMatcher != null)
        {
            networkMatcherMetadata = networkMatcher.toModel();
        }
        ActivityMatcherMetadata activityMatcherMetadata = null;
        if (activityMatcher != null)
        {
            activityMatcherMetadata = activityMatcher.toResult();
        }

        return new DetectionMetadata.DetectionMetadataBuilder()
                .setState(state)
                .setConfidence(confidence)
                .setEnvironment(EnvironmentState.toEnvironmentCode(environmentState))
                .setWifiMatcherMetadata(wifiMatcherMetadata)
                .setGpsMatcherMetadata(gpsMatcherMetadata)
                .setNetworkMatcherMetadata(networkMatcherMetadata)
                .setActivityMatcherMetadata(activityMatcherMetadata)
                .build();
    }


    @Override
    public void parseFromJSON(JSONObject json)
    {
        StateRecordJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return StateRecordJson.toJson(this);
    }
}
