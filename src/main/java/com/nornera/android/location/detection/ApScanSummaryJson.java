package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps LocationRequestInfo, the environment detector section of the location config, to JSON keys
 * named after the EnvironmentDetectorConfig fields. Absent keys leave the fields null.
 */
public final class ApScanSummaryJson
{
    public static JSONObject toJson(LocationRequestInfo info) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("first_access_points_number_threshold", info.priority);
            json.put("second_access_points_number_threshold", info.numUpdates);
            json.put("minimum_first_order_access_points", info.intervalMillis);
            json.put("minimum_second_order_access_points", info.fastestIntervalMillis);
            json.put("first_access_points_average_threshold", info.smallestDisplacement);
            json.put("second_access_points_average_threshold", info.maxWaitMillis);
            json.put("outdoor_range", toJson(info.geofenceStart));
            json.put("indoor_range", toJson(info.geofenceEnd));
            return json;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    private static JSONObject toJson(LevelRange range) throws JSONException
    {
        return range == null ? null : new JSONObject().put("min", range.min).put("max", range.max);
    }

    public static void fillFromJson(LocationRequestInfo info, JSONObject json)
    {
        if (!json.isNull("first_access_points_number_threshold"))
        {
            info.priority = json.optInt("first_access_points_number_threshold");
        }
        if (!json.isNull("second_access_points_number_threshold"))
        {
            info.numUpdates = json.optInt("second_access_points_number_threshold");
        }
        if (!json.isNull("minimum_first_order_access_points"))
        {
            info.intervalMillis = json.optInt("minimum_first_order_access_points");
        }
        if (!json.isNull("minimum_second_order_access_points"))
        {
            info.fastestIntervalMillis = json.optInt("minimum_second_order_access_points");
        }
        if (!json.isNull("first_access_points_average_threshold"))
        {
            info.smallestDisplacement = json.optDouble("first_access_points_average_threshold");
        }
        if (!json.isNull("second_access_points_average_threshold"))
        {
            info.maxWaitMillis = json.optDouble("second_access_points_average_threshold");
        }
        info.geofenceStart = toRange(json.optJSONObject("outdoor_range"));
        info.geofenceEnd = toRange(json.optJSONObject("indoor_range"));
    }

    private static LevelRange toRange(JSONObject json)
    {
        if (json == null)
        {
            return null;
        }
        LevelRange range = new LevelRange();
        range.min = json.optInt("min");
        range.max = json.optInt("max");
        return range;
    }
}
