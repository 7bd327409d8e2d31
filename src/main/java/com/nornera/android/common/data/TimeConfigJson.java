/*
 * Reads and writes TimeConfig as {"su_time": ..., "bo_time": ...}. A null value is omitted on
 * write and keeps its value on read.
 */
package com.nornera.android.common.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

public final class TimeConfigJson
{
    /**
     * A null wrapper goes through put(String, Object), which drops the key instead of writing JSON
     * null.
     */
    public static JSONObject toJson(TimeConfig object) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("su_time", object.sendTime);
            json.put("bo_time", object.backoffTime);
            return json;
        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    @SneakyThrows
    public static void fromJson(TimeConfig object, JSONObject json)
    {
        try
        {
            if (!json.isNull("su_time"))
            {
                object.sendTime = json.getLong("su_time");
            }

            if (!json.isNull("bo_time"))
            {
                object.backoffTime = json.getLong("bo_time");
            }

        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
