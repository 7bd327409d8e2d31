/*
 * Serialises a RequestPayload to a JSONObject and reads one back, using the same short keys as
 * RequestPayload's map form. A key renamed in one place must be renamed in toJson, parseFromJson
 * and buildMap together. toJson writes scalars directly and turns each non-null collection into a
 * JSONArray, dropping null elements. parseFromJson sets only the fields whose key holds a non-null
 * value. JSON errors surface as NetworkException, which parseFromJson throws without declaring it.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.NetworkException;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON-related operations for RequestPayload.
 */
public final class RequestPayloadJson
{

    /**
     * JSONObject.put removes the key when the value is null, so unset scalars such as a missing
     * madId are simply absent from the output.
     */
    public static JSONObject toJson(RequestPayload info) throws NetworkException {
        try {
            final JSONObject json = new JSONObject();
            json.put("tz", info.timeZone);
            json.put("ts", info.timestamp);
            json.put("app_package_name", info.packageName);
            json.put("hour", info.hour);
            json.put("sdk_code_version", info.sdkCodeVersion);
            json.put("sdk_version", info.sdkVersion);
            json.put("os", info.osName);
            json.put("os_version", info.osVersion);
            json.put("model", info.model);
            json.put("manufacturer", info.manufacturer);
            // A NaN or infinite ratio makes put throw a JSONException, which is reported as a
            // NetworkException below.
            json.put("density_ratio", info.densityRatio);
            json.put("device", info.device);
            json.put("mad_id", info.madId);
            json.put("ilm_id", info.ilmId);
            json.put("app_id", info.appId);
            json.put("ad_tracking_enabled", info.adTrackingEnabled);



            // A null list omits the key, while an empty list is written as []. Null entries are
            // skipped, so ["A", null] becomes ["A"].
            if(info.simOperators != null) {
                JSONArray arr = new JSONArray();
                for (String s : info.simOperators) {
                    if(s != null) {
                        arr.put(s);
                    }
                }
                json.put("sim_operator_list", arr);
            }

            if(info.simCountryIsos != null) {
                JSONArray arr = new JSONArray();
                for (String s : info.simCountryIsos) {
                    if(s != null) {
                        arr.put(s);
                    }
                }
                json.put("sim_country_iso_list", arr);
            }

            if(info.netCountryIsos != null) {
                JSONArray arr = new JSONArray();
                for (String s : info.netCountryIsos) {
                    if(s != null) {
                        arr.put(s);
                    }
                }
                json.put("net_country_iso_list", arr);
            }

            if(info.netOperators != null) {
                JSONArray arr = new JSONArray();
                for (String s : info.netOperators) {
                    if(s != null) {
                        arr.put(s);
                    }
                }
                json.put("net_operator_list", arr);
            }

            // The connection fields and privacy consent follow the same rule as the scalars above:
            // a null value removes the key.
            json.put("con", info.connectionType);
            json.put("mob_con_type", info.mobileConnectionType);
            json.put("privacy_consent", info.privacyConsent);

            // Consent types come from a set, so the array follows the set's iteration order rather
            // than any fixed sequence.
            if(info.consentTypes != null) {
                JSONArray arr = new JSONArray();
                for (String s : info.consentTypes) {
                    if(s != null) {
                        arr.put(s);
                    }
                }
                json.put("consent_types", arr);
            }

            // Both consent values are null when the params had no consent object, and then neither
            // key appears.
            json.put("consent_ts", info.consentTimestamp);
            json.put("consent_tz", info.consentTimeZone);



            if(info.permissions != null) {
                JSONArray arr = new JSONArray();
                for (String s : info.permissions) {
                    if(s != null) {
                        arr.put(s);
                    }
                }
                json.put("permissions", arr);
            }
            // Runtime permissions and sdks are sets, so as with consent types their array order is
            // not fixed.
            if(info.runtimePermissions != null) {
                JSONArray arr = new JSONArray();
                for (String s : info.runtimePermissions) {
                    if(s != null) {
                        arr.put(s);
                    }
                }
                json.put("runtime_permissions", arr);
            }

            if(info.sdks != null) {
                JSONArray arr = new JSONArray();
                for (String s : info.sdks) {
                    if(s != null) {
                        arr.put(s);
                    }
                }
                json.put("sdks", arr);
            }

            return json;
        } catch(JSONException e) {
            // Wraps the JSONException, kept as the cause, in the NetworkException declared by the
            // signature.
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Fills an existing payload in place. An absent key or an explicit JSON null leaves the
     * matching field at its current value.
     */
    public static void parseFromJson(RequestPayload info, JSONObject json) {
        try {
            if(!json.isNull("tz")) {
                info.timeZone = json.getString("tz");
            }
            if(!json.isNull("ts")) {
                info.timestamp = json.getLong("ts");
            }
            if(!json.isNull("app_package_name")) {
                info.packageName = json.getString("app_package_name");
            }
            if(!json.isNull("hour")) {
                info.hour = json.getInt("hour");
            }
            if(!json.isNull("sdk_code_version")) {
                info.sdkCodeVersion = json.getInt("sdk_code_version");
            }
            if(!json.isNull("sdk_version")) {
                info.sdkVersion = json.getString("sdk_version");
            }
            if(!json.isNull("os")) {
                info.osName = json.getString("os");
            }
            if(!json.isNull("os_version")) {
                // Read as a string to match how toJson writes it; an os_version sent as a number
                // is coerced to its string form.
                info.osVersion = json.getString("os_version");
            }
            if(!json.isNull("model")) {
                info.model = json.getString("model");
            }
            if(!json.isNull("manufacturer")) {
                info.manufacturer = json.getString("manufacturer");
            }
            if(!json.isNull("density_ratio")) {
                // Read with getDouble and narrowed to float; 2.625 stays exact, while a value with
                // more digits is rounded to float precision.
                info.densityRatio = (float) json.getDouble("density_ratio");
            }
            if(!json.isNull("device")) {
                info.device = json.getString("device");
            }
            if(!json.isNull("mad_id")) {
                info.madId = json.getString("mad_id");
            }
            if(!json.isNull("ilm_id")) {
                info.ilmId = json.getString("ilm_id");
            }
            if(!json.isNull("app_id")) {
                info.appId = json.getString("app_id");
            }
            if(!json.isNull("ad_tracking_enabled")) {
                info.adTrackingEnabled = json.getBoolean("ad_tracking_enabled");
            }


            // A non-null key always installs a new list, replacing any earlier one. If the value
            // is not an array, optJSONArray returns null and the list stays empty.
            if(!json.isNull("sim_operator_list")) {
                info.simOperators = new ArrayList<String>();
                JSONArray arr = json.optJSONArray("sim_operator_list");
                if(arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        // getString coerces non-string elements to text, so [1] yields "1". A
                        // failure here aborts the parse midway, with fields assigned earlier
                        // already set.
                        info.simOperators.add(arr.getString(i));
                    }
                }
            }

            if(!json.isNull("sim_country_iso_list")) {
                info.simCountryIsos = new ArrayList<String>();
                JSONArray arr = json.optJSONArray("sim_country_iso_list");
                if(arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        info.simCountryIsos.add(arr.getString(i));
                    }
                }
            }

            if(!json.isNull("net_country_iso_list")) {
                info.netCountryIsos = new ArrayList<String>();
                JSONArray arr = json.optJSONArray("net_country_iso_list");
                if(arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        info.netCountryIsos.add(arr.getString(i));
                    }
                }
            }

            if(!json.isNull("net_operator_list")) {
                info.netOperators = new ArrayList<String>();
                JSONArray arr = json.optJSONArray("net_operator_list");
                if(arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        info.netOperators.add(arr.getString(i));
                    }
                }
            }

            if(!json.isNull("con")) {
                info.connectionType = json.getString("con");
            }
            if(!json.isNull("mob_con_type")) {
                info.mobileConnectionType = json.getString("mob_con_type");
            }
            if(!json.isNull("privacy_consent")) {
                info.privacyConsent = json.getString("privacy_consent");
            }

            if(!json.isNull("consent_types")) {
                // Parsed into a HashSet, so duplicate entries in the array collapse into one.
                info.consentTypes = new HashSet<String>();
                JSONArray arr = json.optJSONArray("consent_types");
                if(arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        info.consentTypes.add(arr.getString(i));
                    }
                }
            }

            // A fractional number such as 1.9 is truncated to 1. consent_ts does not depend on
            // consent_types, so either may be present alone.
            if(!json.isNull("consent_ts")) {
                info.consentTimestamp = json.getLong("consent_ts");
            }
            if(!json.isNull("consent_tz")) {
                info.consentTimeZone = json.getString("consent_tz");
            }


            if(!json.isNull("permissions")) {
                info.permissions = new ArrayList<String>();
                JSONArray arr = json.optJSONArray("permissions");
                if(arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        info.permissions.add(arr.getString(i));
                    }
                }
            }

            if(!json.isNull("runtime_permissions")) {
                // Runtime permissions and sdks are rebuilt as HashSet, like consent types, so the
                // array order is lost.
                info.runtimePermissions = new HashSet<String>();
                JSONArray arr = json.optJSONArray("runtime_permissions");
                if(arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        info.runtimePermissions.add(arr.getString(i));
                    }
                }
            }

            if(!json.isNull("sdks")) {
                info.sdks = new HashSet<String>();
                JSONArray arr = json.optJSONArray("sdks");
                if(arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        info.sdks.add(arr.getString(i));
                    }
                }
            }

        } catch(JSONException e) {
            // Converts the JSONException into a NetworkException and throws it through
            // sneakyThrow, since this method declares no checked exceptions. Callers of
            // RequestPayload.parseFromJSON are not forced by the compiler to handle it.
            throw sneakyThrow(new NetworkException("Failed to parse json: " + e.getMessage(), e));
        }

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so the original throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw in front.
        throw (T) thrown;
    }

}
