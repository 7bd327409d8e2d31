/*
 * Writes GpsMetrics under the "gps_distance", "gps_avg_accuracy" and "gps_score" keys and reads
 * them back, wrapping JSONException as NetworkException.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;
import org.json.JSONException;
import org.json.JSONObject;

public final class GpsMetricsJson
{
    public static JSONObject toJson(GpsMetrics model) throws NetworkException
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            // A null Float drops its key. The primitive score is always written, and a NaN or
            // infinite score makes put throw, which surfaces as NetworkException.
            jsonObject.put("gps_distance", model.gpsDistance);
            jsonObject.put("gps_avg_accuracy", model.gpsAvgAccuracy);
            jsonObject.put("gps_score", model.gpsScore);
        }
        catch(JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }

        return jsonObject;
    }

    public static void fromJson(GpsMetrics model, JSONObject jsonObject)
    {
        try
        {
            if (!jsonObject.isNull("gps_distance"))
            {
                // JSON numbers are read as double and narrowed to float. A stored 0.1 therefore
                // comes back as the nearest float, about 0.100000001.
                model.gpsDistance = (float) jsonObject.getDouble("gps_distance");
            }
            if (!jsonObject.isNull("gps_avg_accuracy"))
            {
                model.gpsAvgAccuracy = (float) jsonObject.getDouble("gps_avg_accuracy");
            }
            if (!jsonObject.isNull("gps_score"))
            {
                // A missing or JSON-null "gps_score" leaves the score at its prior value, 0.0 on a
                // fresh instance.
                model.gpsScore = jsonObject.getDouble("gps_score");
            }
        }
        catch(JSONException e)
        {
            throw rethrow(new NetworkException("Failed to parse json: " + e.getMessage(), e));
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
