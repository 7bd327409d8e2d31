/*
 * Holds GPS matching metrics (distance, score, average accuracy) as a JSON model and converts them
 * to and from GpsMatcherMetadata. GpsMetricsJson handles the JSON form.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import org.json.JSONObject;

public class GpsMetrics implements JsonModel
{
    /**
     * gpsDistance and gpsAvgAccuracy are boxed, so they can be null and are then absent from the
     * JSON. gpsScore is a primitive that defaults to 0.0.
     */
    Float gpsDistance;

    double gpsScore;

    Float gpsAvgAccuracy;

    public GpsMetrics()
    {
    }

    public GpsMatcherMetadata toModel()
    {
        return new GpsMatcherMetadata.Builder()
                .setDistance(gpsDistance)
                .setAverageAccuracy(gpsAvgAccuracy)
                .setScore(gpsScore)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject)
    {
        GpsMetricsJson.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return GpsMetricsJson.toJson(this);
    }

    /**
     * Unboxing getScore into the double field would throw if that getter returned a null
     * Double.
     */
    public GpsMetrics(GpsMatcherMetadata gpsMatcherMetadata)
    {
        this.gpsDistance = gpsMatcherMetadata.getDistance();
        this.gpsScore = gpsMatcherMetadata.getScore();
        this.gpsAvgAccuracy = gpsMatcherMetadata.getAverageAccuracy();
    }
}
