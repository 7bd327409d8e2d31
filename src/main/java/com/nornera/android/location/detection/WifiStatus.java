package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps WifiState to the keys active and scan_enabled.
 */
public final class WifiStatus
{
    public static JSONObject toJson(WifiState state) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("active", state.getActive());
            json.put("scan_enabled", state.isScanEnabled());
            return json;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static WifiState fromJson(JSONObject json) throws NetworkException
    {
        try
        {
            return new WifiState(json.getInt("active"), json.getBoolean("scan_enabled"));
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
