/*
 * Writes a DeviceInfoPayload to JSON and fills one from JSON, key by key. The nested last location
 * is handled by LocationInfo and, through it, by LocationInfoJson. Each JSONException is wrapped
 * in a NetworkException.
 */
package com.nornera.android.location.detection;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

public final class SecurityInfoJson
{
    public static JSONObject toJson(DeviceInfoPayload deviceInfo) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("root_detection_bitmap", deviceInfo.rootDetectionBitmap);
            json.put("device_model", deviceInfo.deviceModel);
            json.put("ad_tracking_enabled", deviceInfo.adTrackingEnabled);
            // The nested object is built only for a non-null location, because parseToJSON is
            // called on it. A null location leaves the key out.
            if (deviceInfo.lastLocation != null)
                json.put("last_location", deviceInfo.lastLocation.parseToJSON());
            // A null token makes put drop its key in the same way.
            json.put("recaptcha_token", deviceInfo.recaptchaToken);
            json.put("attestation_token", deviceInfo.attestationToken);
            return json;
        } catch (JSONException e) {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * A key that is missing or JSON null keeps the payload's current value. Fields are written in
     * key order, so if a later key is malformed, the earlier fields have already changed.
     */
    public static void fromJson(DeviceInfoPayload deviceInfo, JSONObject json)
    {
        try {
            try {
                if (!json.isNull("root_detection_bitmap"))
                {
                    deviceInfo.rootDetectionBitmap = json.getLong("root_detection_bitmap");
                }
                if (!json.isNull("device_model"))
                {
                    deviceInfo.deviceModel = json.getString("device_model");
                }
                if (!json.isNull("ad_tracking_enabled"))
                {
                    deviceInfo.adTrackingEnabled = json.getBoolean("ad_tracking_enabled");
                }
                if (!json.isNull("last_location"))
                {
                    // A fresh LocationInfo is assigned before the nested object is read. If
                    // "last_location" is not an object, the exception leaves this empty
                    // LocationInfo behind.
                    deviceInfo.lastLocation = new LocationInfo();
                    // Errors from the nested parse arrive already wrapped as NetworkException by
                    // LocationInfoJson, and the outer catch passes them on unchanged.
                    deviceInfo.lastLocation.parseFromJSON(json.getJSONObject("last_location"));
                }
                if (!json.isNull("recaptcha_token"))
                {
                    deviceInfo.recaptchaToken = json.getString("recaptcha_token");
                }
                if (!json.isNull("attestation_token"))
                {
                    deviceInfo.attestationToken = json.getString("attestation_token");
                }
            } catch (JSONException e) {
                throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
