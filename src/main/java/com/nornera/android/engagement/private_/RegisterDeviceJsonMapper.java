/*
 * Maps RegisterDeviceJson fields to and from a flat JSONObject under fixed keys, with the address
 * nested as its own object. toJson writes every field and wraps a JSONException in
 * NetworkException. fromJson reads each key only when it is present and not JSON null. A
 * JSONException while reading is also wrapped in NetworkException, which sneakyThrow then rethrows
 * even though fromJson declares no checked exceptions.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.AddressRecord;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

final public class RegisterDeviceJsonMapper
{

    public static JSONObject toJson(RegisterDeviceJson json) throws NetworkException
    {
        try
        {
            JSONObject jsonStructure = new JSONObject();
            // A null field value makes JSONObject.put remove the key, so null fields are absent
            // from the output. The isNull checks in fromJson treat an absent key and JSON null the
            // same way.
            jsonStructure.put("push_provider", json.pushProvider);
            jsonStructure.put("push_provider_token", json.pushProviderToken);
            jsonStructure.put("push_notifications_enabled", json.pushNotificationsEnabled);

            jsonStructure.put("user_id", json.userId);
            // These key names must match the ones read in fromJson, or a config written by one
            // method will not be read back by the other.
            jsonStructure.put("mad_id", json.advertisingId);
            jsonStructure.put("app_id", json.applicationId);
            jsonStructure.put("ilm_id", json.vendorId);
            jsonStructure.put("sdk_code_version", json.sdkCodeVersion);
            jsonStructure.put("consent_state", json.privacyConsentState);
            jsonStructure.put("ad_tracking_enabled", json.adTrackingEnabled);

            // The address key is written only when an address exists.
            if (json.address != null)
            {
                jsonStructure.put("address", json.address.parseToJSON());
            }

            return jsonStructure;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(RegisterDeviceJson object, JSONObject jsonStructure)
    {
        try
        {
            try
            {
                // An absent key leaves the field untouched. For example,
                // {"app_id":"a","consent_state":"c"} leaves vendorId null and both flags false,
                // and toRegisterDeviceConfig then rejects it at the vendor id check.
                if (!jsonStructure.isNull("push_provider"))
                {
                    object.pushProvider = jsonStructure.getString("push_provider");
                }
                if (!jsonStructure.isNull("push_provider_token"))
                {
                    object.pushProviderToken = jsonStructure.getString("push_provider_token");
                }

                if (!jsonStructure.isNull("push_notifications_enabled"))
                {
                    object.pushNotificationsEnabled =
                            jsonStructure.getBoolean("push_notifications_enabled");
                }

                if (!jsonStructure.isNull("user_id"))
                {
                    object.userId = jsonStructure.getString("user_id");
                }
                if (!jsonStructure.isNull("mad_id"))
                {
                    object.advertisingId = jsonStructure.getString("mad_id");
                }
                if (!jsonStructure.isNull("app_id"))
                {
                    object.applicationId = jsonStructure.getString("app_id");
                }
                if (!jsonStructure.isNull("ilm_id"))
                {
                    object.vendorId = jsonStructure.getString("ilm_id");
                }
                if (!jsonStructure.isNull("sdk_code_version"))
                {
                    // getInt reads the stored version back into the boxed field, and the value
                    // stays null when the key is absent.
                    object.sdkCodeVersion = jsonStructure.getInt("sdk_code_version");
                }

                if (!jsonStructure.isNull("consent_state"))
                {
                    object.privacyConsentState = jsonStructure.getString(
                            "consent_state");
                }

                if (!jsonStructure.isNull("ad_tracking_enabled"))
                {
                    object.adTrackingEnabled = jsonStructure.getBoolean("ad_tracking_enabled");
                }

                if (!jsonStructure.isNull("address"))
                {
                    // A new AddressRecord is created only when an address object is present, so
                    // the field otherwise keeps its previous value.
                    object.address = new AddressRecord();
                    object.address.parseFromJSON(jsonStructure.getJSONObject("address"));
                }

            }
            catch (JSONException e)
            {
                // Wrapping keeps the original JSONException as the cause and includes its message
                // in the new one.
                throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
            }
        }
        catch (Throwable thrown)
        {
            // The checked NetworkException leaves this method undeclared
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T has no effect at run time, so the original throwable is thrown as it is. T
        // is inferred as an unchecked type at the call site, and the RuntimeException return type
        // lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

}
