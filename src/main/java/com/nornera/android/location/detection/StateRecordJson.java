/*
 * Writes a StateRecord as a JSON object with state, confidence and environment name at the top
 * level, and each present matcher record nested under its own *_matcher_metadata key. It reads the
 * same layout back. Nested records serialise and parse themselves, and each JSONException is
 * rethrown as NetworkException.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public final class StateRecordJson
{
    public static JSONObject toJson(StateRecord obj) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();

            // A null state or environment name drops the key instead of writing JSON null.
            json.put("state", obj.state);
            // put rejects NaN and infinite doubles with a JSONException, so a confidence of NaN
            // makes the whole conversion fail with NetworkException.
            json.put("confidence", obj.confidence);
            json.put("environment_state", obj.environmentState);

            if (obj.wifiMatcher != null)
            {
                json.put("wifi_matcher_metadata", obj.wifiMatcher.parseToJSON());
            }
            if (obj.gpsMatcher != null)
            {
                json.put("gps_matcher_metadata", obj.gpsMatcher.parseToJSON());
            }
            if (obj.networkMatcher != null)
            {
                json.put("network_matcher_metadata", obj.networkMatcher.parseToJSON());
            }
            if (obj.activityMatcher != null)
            {
                json.put("activity_matcher_metadata", obj.activityMatcher.parseToJSON());
            }

            return json;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    @SneakyThrows
    public static void fromJson(StateRecord obj, JSONObject json)
    {
        try
        {
            if (!json.isNull("state"))
            {
                obj.state = json.getString("state");
            }
            // A missing confidence leaves the field at its current value, 0.0 on a fresh record.
            // getDouble also accepts numeric strings such as "0.8".
            if (!json.isNull("confidence"))
            {
                obj.confidence = json.getDouble("confidence");
            }
            if (!json.isNull("environment_state"))
            {
                obj.environmentState = json.getString("environment_state");
            }
            if (!json.isNull("wifi_matcher_metadata"))
            {
                // The record is assigned before its body is parsed. If getJSONObject throws on a
                // non-object value, the field is left holding an empty WifiMatcherMetadataRecord
                // when the exception propagates.
                obj.wifiMatcher = new WifiMatcherMetadataRecord();
                obj.wifiMatcher.parseFromJSON(json.getJSONObject("wifi_matcher_metadata"));
            }
            if (!json.isNull("gps_matcher_metadata"))
            {
                obj.gpsMatcher = new GpsMetrics();
                obj.gpsMatcher.parseFromJSON(json.getJSONObject("gps_matcher_metadata"));
            }
            if (!json.isNull("network_matcher_metadata"))
            {
                obj.networkMatcher = new NetworkScanStats();
                obj.networkMatcher.parseFromJSON(json.getJSONObject("network_matcher_metadata"));
            }
            if (!json.isNull("activity_matcher_metadata"))
            {
                obj.activityMatcher = new ActivityResult();
                obj.activityMatcher.parseFromJSON(json.getJSONObject("activity_matcher_metadata"));
            }
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
