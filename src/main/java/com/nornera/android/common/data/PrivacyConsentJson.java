/*
 * Static JSON reader and writer for PrivacyConsentData, setting its fields directly. These are a
 * status, a required flag, three opt-out flags, a set of ConsentItem entries, a set of consent
 * type strings, and a timestamp with time zone. Each consent entry is handed to ConsentItem's own
 * JSON methods, and every JSONException is wrapped in NetworkException.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.NetworkException;

import java.util.HashSet;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PrivacyConsentJson
{
    /**
     * Fields are assigned one by one in order, so when a later key fails to parse, the earlier
     * ones are already overwritten on the instance.
     */
    @SneakyThrows
    public static void fromJson(PrivacyConsentData instance, JSONObject json)
    {
        try
        {
            // A missing or null key leaves the field with whatever value it held before the call.
            if(!json.isNull("privacy_consent_status"))
            {
                instance.privacyConsentStatus = json.getString("privacy_consent_status");
            }

            if(!json.isNull("privacy_consent_required"))
            {
                instance.privacyConsentRequired = json.getBoolean("privacy_consent_required");
            }

            if(!json.isNull("remote_opt_out"))
            {
                instance.remoteOptOut = json.getBoolean("remote_opt_out");
            }

            if(!json.isNull("local_opt_out"))
            {
                instance.localOptOut = json.getBoolean("local_opt_out");
            }

            if(!json.isNull("sdk_opt_out"))
            {
                instance.sdkOptOut = json.getBoolean("sdk_opt_out");
            }

            if(!json.isNull("consents"))
            {
                instance.consents = new HashSet<>();
                // A non-array value gives null, so the set ends up empty instead of failing.
                JSONArray array = json.optJSONArray("consents");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        ConsentItem consentItem = new ConsentItem();
                        JSONObject jsonConsentItem = array.getJSONObject(i);
                        consentItem.parseFromJSON(jsonConsentItem);
                        instance.consents.add(consentItem);
                    }
                }
            }

            if(!json.isNull("consent_types"))
            {
                // Being a set, repeated type strings in the JSON collapse into one entry.
                instance.consentTypes = new HashSet<>();
                JSONArray array = json.optJSONArray("consent_types");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // An element that cannot be read as a string throws and is wrapped.
                        String consentType = array.getString(i);
                        instance.consentTypes.add(consentType);
                    }
                }
            }


            if(!json.isNull("consent_ts"))
            {
                instance.consentTimestamp = json.getLong("consent_ts");
            }

            if(!json.isNull("consent_tz"))
            {
                instance.consentTimezone = json.getString("consent_tz");
            }
        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static JSONObject toJson(PrivacyConsentData instance) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();

            // put removes the key when given null, so any field holding null is omitted. The
            // isNull checks in fromJson then leave that field unchanged on read.
            json.put("privacy_consent_status", instance.privacyConsentStatus);

            json.put("privacy_consent_required", instance.privacyConsentRequired);

            json.put("remote_opt_out", instance.remoteOptOut);

            json.put("local_opt_out", instance.localOptOut);

            json.put("sdk_opt_out", instance.sdkOptOut);

            // HashSet iteration order is unspecified, so the order of entries in the written
            // arrays is not stable between runs; null entries are skipped.
            if(instance.consents != null)
            {
                JSONArray array = new JSONArray();
                for (ConsentItem consentItem : instance.consents) {
                    if (consentItem != null) {
                        JSONObject jsonConsentItem = consentItem.parseToJSON();
                        array.put(jsonConsentItem);
                    }
                }
                json.put("consents", array);
            }

            if(instance.consentTypes != null)
            {
                JSONArray array = new JSONArray();
                for (String consentType : instance.consentTypes) {
                    if (consentType != null) {
                        array.put(consentType);
                    }
                }
                json.put("consent_types", array);
            }

            json.put("consent_ts", instance.consentTimestamp);

            json.put("consent_tz", instance.consentTimezone);

            return json;
        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
