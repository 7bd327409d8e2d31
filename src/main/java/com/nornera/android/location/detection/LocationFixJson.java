/*
 * Serialises the ten location fields of a LocationSample (position, altitude, bearing, speed,
 * provider and four accuracy values) under short JSON keys, and reads them back. JSONException is
 * wrapped as NetworkException. The sample's package-private fields are read and written directly.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationFixJson
{
    public static JSONObject toJson(LocationSample model) throws NetworkException
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            // Any field holding null drops its key, because JSONObject.put removes the mapping for
            // a null value. A NaN or infinite number makes put throw, which becomes
            // NetworkException.
            jsonObject.put("lat", model.latitude);
            jsonObject.put("lng", model.longitude);
            jsonObject.put("altitude", model.altitude);
            jsonObject.put("bearing", model.bearing);
            jsonObject.put("speed", model.speed);
            jsonObject.put("provider", model.provider);
            // The accuracy field is stored under "gps_acc", while the other accuracies keep an
            // "_acc" suffix on their short names.
            jsonObject.put("gps_acc", model.accuracy);
            jsonObject.put("vertical_acc", model.verticalAccuracy);
            jsonObject.put("bearing_acc", model.bearingAccuracy);
            jsonObject.put("speed_acc", model.speedAccuracy);
        }
        catch(JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }

        return jsonObject;
    }

    public static void fromJson(LocationSample model, JSONObject jsonObject)
    {
        try
        {
            // Each key is applied only when it is present and not JSON null. A JSON object lacking
            // "altitude" therefore leaves the sample's altitude at its prior value.
            if (!jsonObject.isNull("lat"))
            {
                model.latitude = jsonObject.getDouble("lat");
            }
            if (!jsonObject.isNull("lng"))
            {
                model.longitude = jsonObject.getDouble("lng");
            }
            if (!jsonObject.isNull("altitude"))
            {
                model.altitude = jsonObject.getDouble("altitude");
            }
            if (!jsonObject.isNull("bearing"))
            {
                // Bearing, speed and all four accuracies are read as double and narrowed to float.
                // Latitude, longitude and altitude are assigned without narrowing.
                model.bearing = (float) jsonObject.getDouble("bearing");
            }
            if (!jsonObject.isNull("speed"))
            {
                model.speed = (float) jsonObject.getDouble("speed");
            }
            if (!jsonObject.isNull("provider"))
            {
                model.provider = jsonObject.getString("provider");
            }
            if (!jsonObject.isNull("gps_acc"))
            {
                model.accuracy = (float) jsonObject.getDouble("gps_acc");
            }
            if (!jsonObject.isNull("vertical_acc"))
            {
                model.verticalAccuracy = (float) jsonObject.getDouble("vertical_acc");
            }
            if (!jsonObject.isNull("bearing_acc"))
            {
                model.bearingAccuracy = (float) jsonObject.getDouble("bearing_acc");
            }
            if (!jsonObject.isNull("speed_acc"))
            {
                model.speedAccuracy = (float) jsonObject.getDouble("speed_acc");
            }
        }
        catch(JSONException e)
        {
            // A failure partway leaves the fields read before it already assigned on the sample.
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
