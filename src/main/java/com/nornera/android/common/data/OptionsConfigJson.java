/*
 * Maps InLocoOptionsConfig fields to and from a JSONObject with snake_case keys. Both directions
 * wrap JSONException in NetworkException. toJSON writes fields as they are. fillFromJSON changes
 * only the fields whose key is present and not JSON null, so calling it on a config that already
 * holds values merges the JSON over them.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.NetworkException;

import java.util.HashSet;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OptionsConfigJson
{
    public static JSONObject toJSON(InLocoOptionsConfig inLocoOptionsConfig) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            // In org.json, putting a null value removes the key. Any option left null is therefore
            // simply absent from the output instead of being written as JSON null.
            json.put("app_id", inLocoOptionsConfig.appId);
            json.put("visits_enabled_by_default", inLocoOptionsConfig.visitsEnabledByDefault);
            json.put("screen_tracking_enabled", inLocoOptionsConfig.screenTrackingEnabled);
            json.put("privacy_consent_required", inLocoOptionsConfig.privacyConsentRequired);
            json.put("log_enabled", inLocoOptionsConfig.logEnabled);
            // The array is written only when the set is non-null. Null entries inside the set are
            // skipped, so a set holding only null becomes an empty array.
            if (inLocoOptionsConfig.developmentDevices != null)
            {
                JSONArray devices = new JSONArray();
                for (String device : inLocoOptionsConfig.developmentDevices)
                {
                    if (device != null)
                    {
                        devices.put(device);
                    }
                }
                json.put("development_devices", devices);
            }
            json.put("background_wakeup_enabled", inLocoOptionsConfig.backgroundWakeupEnabled);
            return json;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    // The NetworkException is thrown without being declared on the method.
    @SneakyThrows
    public static void fillFromJSON(InLocoOptionsConfig inLocoOptionsConfig, JSONObject json)
    {
        try
        {
            // isNull is true both when the key is missing and when it holds JSON null, so either
            // way the current field value is kept.
            if (!json.isNull("app_id"))
            {
                inLocoOptionsConfig.appId = json.getString("app_id");
            }
            if (!json.isNull("visits_enabled_by_default"))
            {
                // A value that getBoolean cannot read as a boolean throws JSONException, which
                // becomes NetworkException and stops the remaining keys from being read.
                inLocoOptionsConfig.visitsEnabledByDefault = json.getBoolean("visits_enabled_by_default");
            }
            if (!json.isNull("screen_tracking_enabled"))
            {
                inLocoOptionsConfig.screenTrackingEnabled = json.getBoolean("screen_tracking_enabled");
            }
            if (!json.isNull("privacy_consent_required"))
            {
                inLocoOptionsConfig.privacyConsentRequired = json.getBoolean("privacy_consent_required");
            }
            if (!json.isNull("log_enabled"))
            {
                inLocoOptionsConfig.logEnabled = json.getBoolean("log_enabled");
            }
            if (!json.isNull("development_devices"))
            {
                // The set is replaced before the value is checked. If development_devices holds
                // something other than an array, optJSONArray returns null and the field ends up
                // as an empty set, not unchanged.
                inLocoOptionsConfig.developmentDevices = new HashSet<String>();
                JSONArray devices = json.optJSONArray("development_devices");
                if (devices != null)
                {
                    for (int i = 0; i < devices.length(); i++)
                    {
                        inLocoOptionsConfig.developmentDevices.add(devices.getString(i));
                    }
                }
            }
            if (!json.isNull("background_wakeup_enabled"))
            {
                inLocoOptionsConfig.backgroundWakeupEnabled = json.getBoolean("background_wakeup_enabled");
            }
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
