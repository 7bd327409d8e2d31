package com.nornera.android.core.private_;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the fields of a stored job config under snake_case keys.
 */
public final class JobInfoSerializer
{
    private JobInfoSerializer()
    {
    }

    public static JSONObject toJson(SerializableJobInfo info) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("job_id", info.jobId);
            json.put("interval", info.interval);
            json.put("deadline", info.deadline);
            json.put("latency", info.latency);
            json.put("class_name", info.className);
            json.put("action", info.action);
            json.put("description", info.description);
            if (info.extras != null)
            {
                JSONObject extras = new JSONObject();
                for (Map.Entry<String, Object> extra : info.extras.entrySet())
                {
                    if (extra.getValue() != null)
                    {
                        extras.put(extra.getKey(), extra.getValue());
                    }
                }
                json.put("extras", extras);
            }
            json.put("network_type", info.networkType);
            json.put("backoff_policy", info.backoffPolicy);
            json.put("requires_charging", info.requiresCharging);
            json.put("flex", info.flex);
            json.put("requires_device_idle", info.requiresDeviceIdle);
            json.put("persisted", info.persisted);
            return json;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Keys that are missing or null leave their fields as they are.
     */
    public static void fromJson(SerializableJobInfo info, JSONObject json)
    {
        info.jobId = json.optInt("job_id", info.jobId);
        info.interval = json.optLong("interval", info.interval);
        info.deadline = json.optLong("deadline", info.deadline);
        info.latency = json.optLong("latency", info.latency);
        if (!json.isNull("class_name"))
        {
            info.className = json.optString("class_name");
        }
        if (!json.isNull("action"))
        {
            info.action = json.optString("action");
        }
        if (!json.isNull("description"))
        {
            info.description = json.optString("description");
        }
        JSONObject extras = json.optJSONObject("extras");
        if (extras != null)
        {
            info.extras = new HashMap<>();
            Iterator<String> keys = extras.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                info.extras.put(key, extras.opt(key));
            }
        }
        info.networkType = json.optInt("network_type", info.networkType);
        info.backoffPolicy = json.optInt("backoff_policy", info.backoffPolicy);
        info.requiresCharging = json.optBoolean("requires_charging", info.requiresCharging);
        if (!json.isNull("flex"))
        {
            info.flex = json.optLong("flex");
        }
        info.requiresDeviceIdle = json.optBoolean("requires_device_idle", info.requiresDeviceIdle);
        info.persisted = json.optBoolean("persisted", info.persisted);
    }
}
