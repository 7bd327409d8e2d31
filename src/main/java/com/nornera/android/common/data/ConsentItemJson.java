/*
 * Reads and writes the four ConsentItem fields under fixed JSON keys, wrapping any JSONException
 * in NetworkException.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConsentItemJson
{
    @SneakyThrows
    public static void fromJson(ConsentItem instance, JSONObject json)
    {
        try
        {
            // Missing or null keys leave the field as it was, so a key omitted on write reads back
            // as null.
            if(!json.isNull("consent_type"))
            {
                instance.consentType = json.getString("consent_type");
            }

            if(!json.isNull("consent_status"))
            {
                instance.consentStatus = json.getString("consent_status");
            }

            if(!json.isNull("consent_ts"))
            {
                // Throws, and so gets wrapped, when the value cannot be read as a long.
                instance.consentTimestamp = json.getLong("consent_ts");
            }

            if(!json.isNull("consent_tz"))
            {
                instance.consentTimeZone = json.getString("consent_tz");
            }
        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static JSONObject toJson(ConsentItem instance) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();

            // JSONObject.put removes the key for a null value, so null fields are omitted rather
            // than written as JSON null.
            json.put("consent_type", instance.consentType);

            json.put("consent_status", instance.consentStatus);

            // The Long binds to put(String, Object) without unboxing, so a null timestamp does not
            // throw here.
            json.put("consent_ts", instance.consentTimestamp);

            json.put("consent_tz", instance.consentTimeZone);

            return json;
        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
