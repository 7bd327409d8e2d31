/*
 * Serializes CommonConfig to and from one JSON object, with one nested object per sub-config under
 * a short key. Each nested object is produced or consumed by that sub-config's own
 * parseToJSON/parseFromJSON. toJson writes keys only for non-null fields. fromJson replaces a
 * field only when its key holds a non-null value and leaves the other fields as they were. In both
 * directions a JSONException is rethrown as a NetworkException.
 */
package com.nornera.android.common.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

public final class CommonConfigJson
{
    /**
     * Key order here has no effect on the output object. What matters is that each key matches the
     * one fromJson reads, for example "dvc_inf" for deviceInfoConfig.
     */
    public static JSONObject toJson(CommonConfig object) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            if (object.analyticsConfig != null)
            {
                json.put("analytics", object.analyticsConfig.parseToJSON());
            }

            if (object.criticalEventsConfig != null)
            {
                json.put("critical_events", object.criticalEventsConfig.parseToJSON());
            }

            if (object.eventsConfig != null)
            {
                json.put("en", object.eventsConfig.parseToJSON());
            }

            if (object.timeConfig != null)
            {
                json.put("ch", object.timeConfig.parseToJSON());
            }

            if (object.securityConfig != null)
            {
                json.put("core", object.securityConfig.parseToJSON());
            }

            if (object.privacyConfig != null)
            {
                json.put("privacy", object.privacyConfig.parseToJSON());
            }

            if (object.usageConfig != null)
            {
                json.put("us", object.usageConfig.parseToJSON());
            }

            if (object.deviceInfoConfig != null)
            {
                json.put("dvc_inf", object.deviceInfoConfig.parseToJSON());
            }
            return json;
        } catch (JSONException e)
        {
            // The message is built from the JSONException's message, and the exception is kept as
            // the cause.
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    @SneakyThrows
    public static void fromJson(CommonConfig object, JSONObject json)
    {
        try
        {
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // skips the section. The new sub-config is assigned before getJSONObject runs. Given
            // {"analytics": 5}, analyticsConfig becomes an empty CacheConfig and then a
            // NetworkException is thrown.
            if (!json.isNull("analytics"))
            {
                object.analyticsConfig = new CacheConfig();
                object.analyticsConfig.parseFromJSON(json.getJSONObject("analytics"));
            }

            if (!json.isNull("critical_events"))
            {
                object.criticalEventsConfig = new CacheConfig();
                object.criticalEventsConfig.parseFromJSON(json.getJSONObject("critical_events"));
            }

            if (!json.isNull("en"))
            {
                object.eventsConfig = new CacheConfig();
                object.eventsConfig.parseFromJSON(json.getJSONObject("en"));
            }

            if (!json.isNull("ch"))
            {
                object.timeConfig = new TimeConfig();
                object.timeConfig.parseFromJSON(json.getJSONObject("ch"));
            }

            if (!json.isNull("core"))
            {
                object.securityConfig = new SecurityConfig();
                object.securityConfig.parseFromJSON(json.getJSONObject("core"));
            }

            if (!json.isNull("privacy"))
            {
                object.privacyConfig = new OptOutConfig();
                object.privacyConfig.parseFromJSON(json.getJSONObject("privacy"));
            }

            if (!json.isNull("us"))
            {
                // The "us" section is the only place usageConfig gets a value.
                object.usageConfig = new TimeLimits();
                object.usageConfig.parseFromJSON(json.getJSONObject("us"));
            }

            if (!json.isNull("dvc_inf"))
            {
                object.deviceInfoConfig = new DeviceInfoConfigData();
                object.deviceInfoConfig.parseFromJSON(json.getJSONObject("dvc_inf"));
            }

        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
