/*
 * Writes an EnvironmentState as the keys environment_state and timestamp and reads them back. A
 * field is left unchanged when its key is missing or null, and JSON errors are rethrown as
 * NetworkException.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public final class EnvironmentStateJson
{
    public static JSONObject toJson(EnvironmentState obj) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();

            // A null name drops the key, so reading it back leaves environmentState null, which
            // toEnvironmentCode maps to 0.
            json.put("environment_state", obj.environmentState);
            json.put("timestamp", obj.timestamp);

            return json;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    @SneakyThrows
    public static void fromJson(EnvironmentState obj, JSONObject json)
    {
        try
        {
            if (!json.isNull("environment_state"))
            {
                obj.environmentState = json.getString("environment_state");
            }
            if (!json.isNull("timestamp"))
            {
                // getLong also accepts a numeric string; a missing timestamp leaves 0 on a fresh
                // object.
                obj.timestamp = json.getLong("timestamp");
            }
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
