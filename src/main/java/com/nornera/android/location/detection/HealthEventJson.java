/*
 * Translates a HealthEventSerializer to and from a JSONObject under snake_case keys: toJson builds
 * a fresh object from the fields, and fromJson writes back only the keys that are present and not
 * JSON null. Both methods and HealthEventSerializer.toMap use the same key names, so renaming a
 * key in one place breaks round trips unless the others change too. Scalars map directly, the two
 * permission lists become arrays of strings, and consent items are delegated to ConsentItem's own
 * JSON methods. Every JSONException is rethrown as a NetworkException carrying the original
 * message.
 */
package com.nornera.android.location.detection;

import java.util.ArrayList;
import java.util.HashSet;

import com.nornera.android.common.data.ConsentItem;
import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HealthEventJson
{
    /**
     * The fields are boxed types, so each put resolves to the Object overload, and org.json
     * removes a key when given null. A null field is therefore absent from the result rather than
     * written as JSON null, and fromJson in turn leaves that field alone.
     */
    public static JSONObject toJson(HealthEventSerializer instance) throws NetworkException
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("last_error_ts", instance.lastErrorTimestamp);
            jsonObject.put("last_alarm_ts", instance.lastAlarmTimestamp);
            jsonObject.put("last_localization_ts", instance.lastLocalizationTimestamp);
            jsonObject.put("last_visit_ts", instance.lastVisitTimestamp);
            jsonObject.put("last_gps_scan_ts", instance.lastGpsScanTimestamp);
            jsonObject.put("last_wifi_scan_ts", instance.lastWifiScanTimestamp);
            jsonObject.put("last_bluetooth_scan_ts", instance.lastBluetoothScanTimestamp);
            jsonObject.put("location_sensors_ok", instance.locationSensorsOk);
            jsonObject.put("wifi_sensors_ok", instance.wifiSensorsOk);
            jsonObject.put("static_permissions_ok", instance.staticPermissionsOk);
            jsonObject.put("runtime_permissions_ok", instance.runtimePermissionsOk);
            jsonObject.put("regular_device", instance.regularDevice);
            jsonObject.put("irregularity_info", instance.irregularityInfo);
            jsonObject.put("irregularity_bitmap", instance.irregularityBitmap);
            // The key is written only for a non-null list, and null elements are skipped, so ["a",
            // null, "b"] is written as ["a","b"] and an empty list as an empty array.
            if (instance.missingPermissions != null)
            {
                JSONArray jsonArray = new JSONArray();
                for (String permission : instance.missingPermissions)
                {
                    if (permission != null)
                    {
                        jsonArray.put(permission);
                    }
                }
                jsonObject.put("missing_permissions", jsonArray);
            }
            jsonObject.put("device_to_ap_rtt_supported", instance.deviceToApRttSupported);
            jsonObject.put("has_privacy_consent", instance.hasPrivacyConsent);
            jsonObject.put("privacy_consent_info", instance.privacyConsentInfo);
            // Key names differ from field names here: visitsEnabled and visitsInfo go out as
            // location_tracking_enabled and location_tracking_info, and standbyBucket goes out as
            // android_standby_bucket.
            jsonObject.put("location_tracking_enabled", instance.visitsEnabled);
            jsonObject.put("location_tracking_info", instance.visitsInfo);
            jsonObject.put("android_standby_bucket", instance.standbyBucket);
            jsonObject.put("app_signature", instance.appSignature);
            jsonObject.put("app_version_name", instance.appVersionName);
            jsonObject.put("app_version_code", instance.appVersionCode);
            jsonObject.put("app_last_update_ts", instance.appLastUpdateTimestamp);
            if (instance.undeclaredPermissions != null)
            {
                JSONArray jsonArray = new JSONArray();
                for (String permission : instance.undeclaredPermissions)
                {
                    if (permission != null)
                    {
                        jsonArray.put(permission);
                    }
                }
                jsonObject.put("undeclared_permissions", jsonArray);
            }
            jsonObject.put("background_location_permission_ok", instance.backgroundLocationPermissionOk);
            jsonObject.put("push_notification_permission_ok", instance.pushNotificationPermissionOk);

            // Null consents are skipped and each other item serializes itself. The array order is
            // whatever the set's iterator yields, so it is not stable for an unordered set.
            if(instance.consentItems != null) {
                JSONArray jsonArray = new JSONArray();
                for (ConsentItem item : instance.consentItems) {
                    if (item != null) {
                        jsonArray.put(item.parseToJSON());
                    }
                }
                jsonObject.put("consents", jsonArray);
            }

            // deviceModel and deviceManufacturer use the short keys model and manufacturer.
            jsonObject.put("model", instance.deviceModel);
            jsonObject.put("manufacturer", instance.deviceManufacturer);

            return jsonObject;
        } catch (JSONException e)
        {
            // Wrapping gives both directions a single checked exception type, and the message
            // keeps the underlying JSON error text.
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    @SneakyThrows
    public static void fromJson(HealthEventSerializer instance, JSONObject jsonObject)
    {
        // Keys are applied one by one. If any getter throws, the fields set before the failing key
        // keep their new values and the instance is left partly updated.
        try
        {
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // keeps the field's current value; this makes fromJson a merge into the instance, not
            // a reset.
            if (!jsonObject.isNull("last_error_ts"))
            {
                // A value that getLong cannot read as a number, such as true, throws and ends the
                // whole parse through the catch below.
                instance.lastErrorTimestamp = jsonObject.getLong("last_error_ts");
            }
            if (!jsonObject.isNull("last_alarm_ts"))
            {
                instance.lastAlarmTimestamp = jsonObject.getLong("last_alarm_ts");
            }
            if (!jsonObject.isNull("last_localization_ts"))
            {
                instance.lastLocalizationTimestamp = jsonObject.getLong("last_localization_ts");
            }
            if (!jsonObject.isNull("last_visit_ts"))
            {
                instance.lastVisitTimestamp = jsonObject.getLong("last_visit_ts");
            }
            if (!jsonObject.isNull("last_gps_scan_ts"))
            {
                instance.lastGpsScanTimestamp = jsonObject.getLong("last_gps_scan_ts");
            }
            if (!jsonObject.isNull("last_wifi_scan_ts"))
            {
                instance.lastWifiScanTimestamp = jsonObject.getLong("last_wifi_scan_ts");
            }
            if (!jsonObject.isNull("last_bluetooth_scan_ts"))
            {
                instance.lastBluetoothScanTimestamp = jsonObject.getLong("last_bluetooth_scan_ts");
            }
            if (!jsonObject.isNull("location_sensors_ok"))
            {
                // getBoolean rejects values it cannot read as a boolean, such as 1, and this ends
                // the parse the same way.
                instance.locationSensorsOk = jsonObject.getBoolean("location_sensors_ok");
            }
            if (!jsonObject.isNull("wifi_sensors_ok"))
            {
                instance.wifiSensorsOk = jsonObject.getBoolean("wifi_sensors_ok");
            }
            if (!jsonObject.isNull("static_permissions_ok"))
            {
                instance.staticPermissionsOk = jsonObject.getBoolean("static_permissions_ok");
            }
            if (!jsonObject.isNull("runtime_permissions_ok"))
            {
                instance.runtimePermissionsOk = jsonObject.getBoolean("runtime_permissions_ok");
            }
            if (!jsonObject.isNull("regular_device"))
            {
                instance.regularDevice = jsonObject.getBoolean("regular_device");
            }
            if (!jsonObject.isNull("irregularity_info"))
            {
                // getString turns a non-string value into its text, so 5 is stored as "5" instead
                // of failing.
                instance.irregularityInfo = jsonObject.getString("irregularity_info");
            }
            if (!jsonObject.isNull("irregularity_bitmap"))
            {
                instance.irregularityBitmap = jsonObject.getLong("irregularity_bitmap");
            }
            // A present key always replaces the list with a new one. A non-array value makes
            // optJSONArray return null, so the field becomes an empty list; for example,
            // "missing_permissions": "x" yields []. Elements go through getString, so [1, true]
            // becomes ["1", "true"].
            if (!jsonObject.isNull("missing_permissions"))
            {
                instance.missingPermissions = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONArray("missing_permissions");
                if (jsonArray != null)
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        instance.missingPermissions.add(jsonArray.getString(i));
                    }
                }
            }
            if (!jsonObject.isNull("device_to_ap_rtt_supported"))
            {
                instance.deviceToApRttSupported = jsonObject.getBoolean("device_to_ap_rtt_supported");
            }
            if (!jsonObject.isNull("has_privacy_consent"))
            {
                instance.hasPrivacyConsent = jsonObject.getBoolean("has_privacy_consent");
            }
            if (!jsonObject.isNull("privacy_consent_info"))
            {
                instance.privacyConsentInfo = jsonObject.getString("privacy_consent_info");
            }
            if (!jsonObject.isNull("location_tracking_enabled"))
            {
                instance.visitsEnabled = jsonObject.getBoolean("location_tracking_enabled");
            }
            if (!jsonObject.isNull("location_tracking_info"))
            {
                instance.visitsInfo = jsonObject.getString("location_tracking_info");
            }
            if (!jsonObject.isNull("android_standby_bucket"))
            {
                instance.standbyBucket = jsonObject.getInt("android_standby_bucket");
            }
            if (!jsonObject.isNull("app_signature"))
            {
                instance.appSignature = jsonObject.getString("app_signature");
            }
            if (!jsonObject.isNull("app_version_name"))
            {
                instance.appVersionName = jsonObject.getString("app_version_name");
            }
            if (!jsonObject.isNull("app_version_code"))
            {
                instance.appVersionCode = jsonObject.getLong("app_version_code");
            }
            if (!jsonObject.isNull("app_last_update_ts"))
            {
                instance.appLastUpdateTimestamp = jsonObject.getLong("app_last_update_ts");
            }
            // The same rules as missing_permissions apply: any non-null value resets the list, and
            // a non-array value leaves it empty.
            if (!jsonObject.isNull("undeclared_permissions"))
            {
                instance.undeclaredPermissions = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONArray("undeclared_permissions");
                if (jsonArray != null)
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        instance.undeclaredPermissions.add(jsonArray.getString(i));
                    }
                }
            }
            if (!jsonObject.isNull("background_location_permission_ok"))
            {
                instance.backgroundLocationPermissionOk = jsonObject.getBoolean("background_location_permission_ok");
            }
            if (!jsonObject.isNull("push_notification_permission_ok"))
            {
                instance.pushNotificationPermissionOk = jsonObject.getBoolean("push_notification_permission_ok");
            }

            // Consents are rebuilt into a new HashSet, so items that are equal under ConsentItem's
            // equals and hashCode collapse into one. Each element must be a JSON object, or
            // getJSONObject throws and the parse fails.
            if (!jsonObject.isNull("consents"))
            {
                instance.consentItems = new HashSet<>();
                JSONArray jsonArray = jsonObject.optJSONArray("consents");
                if (jsonArray != null)
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        ConsentItem consentItem = new ConsentItem();
                        // The item is filled before it is added, so the set hashes it in its final
                        // state.
                        consentItem.parseFromJSON(jsonArray.getJSONObject(i));

                        instance.consentItems.add(consentItem);
                    }
                }
            }

            if (!jsonObject.isNull("model"))
            {
                instance.deviceModel = jsonObject.getString("model");
            }

            if (!jsonObject.isNull("manufacturer"))
            {
                instance.deviceManufacturer = jsonObject.getString("manufacturer");
            }

        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
