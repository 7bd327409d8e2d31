/*
 * Converts GooglePlayServicesInfoJson fields to and from a JSONObject under four fixed keys.
 * toJson writes every field. parseFromJson overwrites only the fields whose key holds a non-null
 * value, so absent keys leave existing values in place. Both methods turn a JSONException into a
 * NetworkException.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON-related operations for GooglePlayServicesInfoJson.
 */
public final class GooglePlayServicesJson
{

    /**
     * Any JSONException from put is wrapped as a NetworkException that keeps the original as its
     * cause.
     */
    public static JSONObject toJson(GooglePlayServicesInfoJson info) throws NetworkException {
        try {
            final JSONObject json = new JSONObject();
            json.put("google_play_services_version", info.playServicesVersion);
            json.put("has_google_play_ads", info.hasGooglePlayAds);
            json.put("has_google_play_location", info.hasGooglePlayLocation);
            json.put("has_google_play_services", info.hasGooglePlayServices);
            return json;
        } catch(JSONException e) {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void parseFromJson(GooglePlayServicesInfoJson info, JSONObject json) {
        try {
            // isNull is also true for a missing key, so a payload without this key keeps the
            // current version instead of failing in getInt.
            if(!json.isNull("google_play_services_version")) {
                info.playServicesVersion = json.getInt("google_play_services_version");
            }
            if(!json.isNull("has_google_play_ads")) {
                info.hasGooglePlayAds = json.getBoolean("has_google_play_ads");
            }
            if(!json.isNull("has_google_play_location")) {
                info.hasGooglePlayLocation = json.getBoolean("has_google_play_location");
            }
            if(!json.isNull("has_google_play_services")) {
                info.hasGooglePlayServices = json.getBoolean("has_google_play_services");
            }

        } catch(JSONException e) {
            // sneakyThrow lets this method raise NetworkException without a throws clause. The
            // throw keyword in front only tells the compiler that the branch ends here.
            throw sneakyThrow(new NetworkException("Failed to parse json: " + e.getMessage(), e));
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original exception object is thrown unchanged.
        throw (T) thrown;
    }
}
