/*
 * Serialises a WifiScanRecord, writing its access points as a JSON array of their own JSON forms,
 * and fills a record back from such an object. Both directions use the keys defined here, with the
 * timestamp under the short key ts.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WifiScanRecordJson
{

    private static final String AP_MEASURES = "ap_measures";

    private static final String TIMESTAMP = "ts";

    private static final String FIVE_GHZ_BAND_SUPPORTED = "five_ghz_band_supported";

    public static JSONObject toJson(WifiScanRecord value) throws NetworkException
    {
        try
        {
            JSONObject obj = new JSONObject();
            // With a null list no ap_measures key is written, so reading it back leaves the list
            // null; an empty list is written as an empty array and read back as an empty list.
            if(value.apMeasures != null)
            {
                JSONArray apMeasuresArray = new JSONArray();
                for(WifiAccessPoint elem : value.apMeasures)
                {
                    // Null entries are dropped, so the written array can be shorter than the list.
                    if(elem != null)
                    {
                        apMeasuresArray.put(elem.parseToJSON());
                    }
                }
                obj.put(AP_MEASURES, apMeasuresArray);
            }
            obj.put(TIMESTAMP, value.timestamp);
            obj.put(FIVE_GHZ_BAND_SUPPORTED, value.fiveGhzBandSupported);
            return obj;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fillFromJson(final WifiScanRecord bean, final JSONObject json)
    {
        try
        {
            if(!(json.isNull(AP_MEASURES)))
            {
                // The list is a Vector here but an ArrayList when built from a WifiScan, so code
                // that reads it should rely only on Collection.
                bean.apMeasures = new Vector<WifiAccessPoint>();
                // optJSONArray returns null when the key holds something other than an array,
                // which leaves the empty list just created.
                JSONArray apMeasuresArray = json.optJSONArray(AP_MEASURES);
                if (apMeasuresArray != null)
                for(int i = 0; i < apMeasuresArray.length(); i++)
                {
                    WifiAccessPoint elem = new WifiAccessPoint();
                    // An element that is not a JSON object makes getJSONObject throw; the whole
                    // read then fails as a NetworkException, after the earlier elements were
                    // already added.
                    elem.parseFromJSON(apMeasuresArray.getJSONObject(i));
                    bean.apMeasures.add(elem);
                }
            }
            if(!(json.isNull(TIMESTAMP)))
            {
                bean.timestamp = json.getLong(TIMESTAMP);
            }
            if(!(json.isNull(FIVE_GHZ_BAND_SUPPORTED)))
            {
                bean.fiveGhzBandSupported = json.getBoolean(FIVE_GHZ_BAND_SUPPORTED);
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
