/*
 * Writes the three fields of a WifiMatcherMetadataRecord to JSON and reads them back under the
 * same keys, reporting JSON errors as NetworkException.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

public final class WifiMatcherRecordJson
{

    private static final String WIFI_CONNECTED = "wifi_connected";

    private static final String WIFI_SCORE = "wifi_score";

    private static final String WIFI_SIMILARITY = "wifi_similarity";

    public static JSONObject toJson(WifiMatcherMetadataRecord value) throws NetworkException
    {
        try
        {
            JSONObject obj = new JSONObject();
            // Putting a null flag or similarity removes the key, so that field is absent in the
            // output; the primitive score is always present.
            obj.put(WIFI_CONNECTED, value.wifiConnected);
            // A NaN or infinite score makes put throw JSONException, which is rethrown as
            // NetworkException.
            obj.put(WIFI_SCORE, value.wifiScore);
            obj.put(WIFI_SIMILARITY, value.wifiSimilarity);
            return obj;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fillFromJson(final WifiMatcherMetadataRecord bean, final JSONObject json)
    {
        try
        {
            // Missing or null keys leave the bean unchanged, so a default-constructed record keeps
            // null flags and a 0.0 score.
            if(!(json.isNull(WIFI_CONNECTED)))
            {
                bean.wifiConnected = json.getBoolean(WIFI_CONNECTED);
            }
            if(!(json.isNull(WIFI_SCORE)))
            {
                bean.wifiScore = json.getDouble(WIFI_SCORE);
            }
            if(!(json.isNull(WIFI_SIMILARITY)))
            {
                bean.wifiSimilarity = json.getDouble(WIFI_SIMILARITY);
            }
        }
        catch (JSONException e)
        {
            throw rethrow(new NetworkException("Failed to parse json: " + e.getMessage(), e));
        }
    }

    // Throws the given exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
