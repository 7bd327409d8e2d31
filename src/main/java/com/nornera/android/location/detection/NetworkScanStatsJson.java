/*
 * Writes NetworkScanStats under the "network_scan_size", "network_similarity" and "network_score"
 * keys and reads them back, wrapping JSONException as NetworkException.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkScanStatsJson
{
    public static JSONObject toJson(NetworkScanStats model) throws NetworkException
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            // Because scanSize is an Integer, put(String, Object) is chosen, and a null removes
            // the key instead of being unboxed. score is always written, and a NaN or infinite
            // score fails as NetworkException.
            jsonObject.put("network_scan_size", model.scanSize);
            jsonObject.put("network_similarity", model.similarity);
            jsonObject.put("network_score", model.score);
        }
        catch(JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }

        return jsonObject;
    }

    public static void fromJson(NetworkScanStats model, JSONObject jsonObject)
    {
        try
        {
            // Keys that are absent or JSON null leave the fields as they were. A fresh model
            // therefore keeps a null size, a null similarity and a 0.0 score.
            if (!jsonObject.isNull("network_scan_size"))
            {
                model.scanSize = jsonObject.getInt("network_scan_size");
            }
            if (!jsonObject.isNull("network_similarity"))
            {
                model.similarity = jsonObject.getDouble("network_similarity");
            }
            if (!jsonObject.isNull("network_score"))
            {
                model.score = jsonObject.getDouble("network_score");
            }
        }
        catch(JSONException e)
        {
            throw rethrow(new NetworkException("Failed to parse json: " + e.getMessage(), e));
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
