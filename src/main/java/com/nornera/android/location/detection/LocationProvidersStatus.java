package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps LocationState to the keys gps and network.
 */
public final class LocationProvidersStatus
{
    public static JSONObject toJson(LocationState state) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("gps", state.isGpsEnabled());
            json.put("network", state.isNetworkEnabled());
            return json;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static LocationState fromJson(JSONObject json) throws NetworkException
    {
        try
        {
            return new LocationState(json.getBoolean("gps"), json.getBoolean("network"));
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
