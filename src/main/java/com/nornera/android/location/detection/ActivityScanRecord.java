package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON-backed form of an ActivityScan.
 */
public class ActivityScanRecord implements JsonModel
{
    int activityType;
    int confidence;
    long timestamp;

    public ActivityScanRecord()
    {
    }

    public ActivityScanRecord(ActivityScan scan)
    {
        activityType = scan.getActivityType();
        confidence = scan.getConfidence();
        timestamp = scan.getTimestamp();
    }

    public ActivityScan toActivitySnapshot()
    {
        return new ActivityScan.ActivityScanBuilder()
                .setActivityType(activityType)
                .setConfidence(confidence)
                .setTimestamp(timestamp)
                .build();
    }

    /**
     * Names of the DetectedActivity codes; any other code is "unknown".
     */
    public static String activityTypeName(int activityType)
    {
        switch (activityType)
        {
            case 0: return "in_vehicle";
            case 1: return "on_bicycle";
            case 2: return "on_foot";
            case 3: return "still";
            case 5: return "tilting";
            case 7: return "walking";
            case 8: return "running";
            default: return "unknown";
        }
    }

    /**
     * The DetectedActivity code of a name; an unknown name gives the code of "unknown", 4.
     */
    public static int parseActivityType(String activityType)
    {
        for (int code = 0; code <= 8; code++)
        {
            if (activityTypeName(code).equals(activityType))
            {
                return code;
            }
        }
        return 4;
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        activityType = json.optInt("activity_type", activityType);
        confidence = json.optInt("confidence", confidence);
        timestamp = json.optLong("timestamp", timestamp);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("activity_type", activityType);
            json.put("confidence", confidence);
            json.put("timestamp", timestamp);
            return json;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
