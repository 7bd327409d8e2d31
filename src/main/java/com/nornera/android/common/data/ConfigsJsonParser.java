/*
 * Converts a RemoteConfig to and from a JSON object shaped as {"ts": version, "configs": {name:
 * object}}, and to and from its text form. fromJsonString and toJsonString only wrap fromJson and
 * toJson. Every JSONException raised along the way is rethrown as a NetworkException with the
 * original as its cause.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.NetworkException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @suppress
 */
public class ConfigsJsonParser
{

    //region Public methods

    public static RemoteConfig fromJson(JSONObject jsonObject)
            throws NetworkException
    {
        try
        {
            // A missing or non-numeric "ts" yields version 0 instead of failing the parse.
            long version = jsonObject.optLong("ts", 0);

            Map<String, JSONObject> configs = new HashMap<>();
            // Unlike "ts", "configs" is required: a missing key or a non-object value throws
            // JSONException, which becomes a NetworkException.
            JSONObject configsObject = jsonObject.getJSONObject("configs");
            for (Iterator<String> iterator = configsObject.keys(); iterator.hasNext(); )
            {
                String key = iterator.next();
                if (configsObject.has(key))
                {
                    // Each entry must itself be a JSON object; a string or number value makes
                    // getJSONObject throw and aborts the whole parse.
                    configs.put(key, configsObject.getJSONObject(key));
                }
            }
            return new RemoteConfig(version, configs);

        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse from json", e);
        }

    }

    public static String toJsonString(RemoteConfig remoteConfig)
            throws NetworkException
    {
        return toJson(remoteConfig).toString();
    }

    public static JSONObject toJson(RemoteConfig remoteConfig)
            throws NetworkException
    {
        try
        {
            JSONObject remoteConfigJson = new JSONObject();
            // Written under the same keys that fromJson reads, so the two methods round-trip.
            remoteConfigJson.put("ts", remoteConfig.getVersion());
            JSONObject configsJson = new JSONObject();
            for (String key : remoteConfig.getProperties().keySet())
            {
                configsJson.put(key, remoteConfig.getProperties().get(key));
            }

            remoteConfigJson.put("configs", configsJson);
            return remoteConfigJson;
        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse to json", e);
        }

    }

    public static RemoteConfig fromJsonString(String jsonString)
            throws NetworkException
    {
        try
        {
            // Malformed text fails in the JSONObject constructor and is wrapped here.
            return fromJson(new JSONObject(jsonString));
        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse from string", e);
        }
    }

    //endregion

}
