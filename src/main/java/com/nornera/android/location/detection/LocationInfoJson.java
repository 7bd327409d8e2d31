/*
 * Writes and reads the three LocationInfo fields under "latitude", "longitude" and
 * "mocked_location", wrapping each JSONException in a NetworkException.
 */
package com.nornera.android.location.detection;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

public final class LocationInfoJson
{
    public static JSONObject toJson(LocationInfo locationInfo) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            // JSONObject.put with a double throws JSONException for NaN or infinite values, and
            // that reaches the caller as a NetworkException.
            json.put("latitude", locationInfo.latitude);
            json.put("longitude", locationInfo.longitude);
            // A null flag removes the key, so readers see no "mocked_location" at all.
            json.put("mocked_location", locationInfo.mockedLocation);
            return json;
        } catch (JSONException e) {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * A key that is missing or JSON null keeps its current value, so an empty object leaves a new
     * instance at 0.0 and 0.0. getDouble and getBoolean also accept values org.json can coerce,
     * such as the strings "1.5" or "true". Fields are written in key order, so a bad later key
     * leaves the earlier fields already set.
     */
    public static void fromJson(LocationInfo locationInfo, JSONObject json)
    {
        try {
            try {
                if (!json.isNull("latitude"))
                {
                    locationInfo.latitude = json.getDouble("latitude");
                }
                if (!json.isNull("longitude"))
                {
                    locationInfo.longitude = json.getDouble("longitude");
                }
                if (!json.isNull("mocked_location"))
                {
                    locationInfo.mockedLocation = json.getBoolean("mocked_location");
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
