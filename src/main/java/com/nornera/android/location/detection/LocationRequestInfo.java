/*
 * Carries values that ApScanSummaryJson reads from and writes to JSON, and turns them into an
 * EnvironmentDetectorConfig.
 */
package com.nornera.android.location.detection;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class LocationRequestInfo implements JsonModel
{
    Integer priority;

    Integer numUpdates;

    Integer intervalMillis;

    Integer fastestIntervalMillis;

    Double smallestDisplacement;

    Double maxWaitMillis;

    LevelRange geofenceStart;

    LevelRange geofenceEnd;

    public LocationRequestInfo()
    {
    }

    /**
     * Passes each numeric field, null or not, to one fixed builder setter. The pairing here is the
     * only link between a field and its setting. The two LevelRange values are applied only when
     * present, otherwise the builder keeps its own ranges. geofenceStart feeds the outdoor range
     * and geofenceEnd the indoor one.
     */
    public EnvironmentDetectorConfig toRequestConfig()
    {
        EnvironmentDetectorConfig.Builder builder = new EnvironmentDetectorConfig.Builder()
                .setFirstAccessPointsNumberThreshold(priority)
                .setSecondAccessPointsNumberThreshold(numUpdates)
                .setMinimumFirstOrderAccessPoints(intervalMillis)
                .setMinimumSecondOrderAccessPoints(fastestIntervalMillis)
                .setFirstAccessPointsAverageThreshold(smallestDisplacement)
                .setSecondAccessPointsAverageThreshold(maxWaitMillis);

        if (geofenceStart != null)
        {
            builder.setOutdoorRange(geofenceStart.toImmutable());
        }

        if (geofenceEnd != null)
        {
            builder.setIndoorRange(geofenceEnd.toImmutable());
        }

        return builder.build();
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        ApScanSummaryJson.fillFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return ApScanSummaryJson.toJson(this);
    }
}
