/*
 * Writes and reads an EventConfigData as a flat JSON object with the keys "priority", "real_time",
 * "forced", "enabled" and "critical". A null field is left out on write and keeps its value on
 * read, so unset values survive a round trip.
 */
package com.nornera.android.common.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

public final class EventConfigJson
{
    /**
     * The wrapper values select put(String, Object), which drops the key when the value is null
     * instead of storing JSON null.
     */
    public static JSONObject toJson(EventConfigData object) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("priority", object.priority);
            json.put("real_time", object.realTime);
            json.put("forced", object.forced);
            json.put("enabled", object.enabled);
            json.put("critical", object.critical);

            return json;
        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    @SneakyThrows
    public static void fromJson(EventConfigData object, JSONObject json)
    {
        try
        {
            if (!json.isNull("priority"))
            {
                object.priority = json.getInt("priority");
            }
            if (!json.isNull("real_time"))
            {
                object.realTime = json.getBoolean("real_time");
            }
            if (!json.isNull("forced"))
            {
                object.forced = json.getBoolean("forced");
            }
            if (!json.isNull("enabled"))
            {
                object.enabled = json.getBoolean("enabled");
            }
            if (!json.isNull("critical"))
            {
                object.critical = json.getBoolean("critical");
            }
        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
