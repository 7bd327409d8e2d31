/*
 * Writes a LocationRecord as JSON with a nested "gps_fix" object, a "gps_ts" number, an optional
 * nested "address" and a "mock_location" flag, and fills a record back from that shape.
 * JSONException is wrapped as NetworkException.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationRecordJson
{
    public static JSONObject toJson(LocationRecord model) throws NetworkException
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            // Nested objects are omitted when null, but "gps_ts" and "mock_location" are always
            // written. An empty record gives {"gps_ts":0,"mock_location":false}.
            if (model.fix != null)
            {
                jsonObject.put("gps_fix", model.fix.parseToJSON());
            }
            jsonObject.put("gps_ts", model.timestamp);
            if (model.address != null)
            {
                jsonObject.put("address", model.address.parseToJSON());
            }
            jsonObject.put("mock_location", model.mockLocation);
        }
        catch(JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }

        return jsonObject;
    }

    public static void fromJson(LocationRecord model, JSONObject jsonObject)
    {
        try
        {
            if (!jsonObject.isNull("gps_fix"))
            {
                // The nested sample is created and filled by LocationSample.parseFromJSON before
                // "gps_ts" is read. A non-object "gps_fix" value throws and leaves the later
                // fields unread.
                model.fix = new LocationSample();
                model.fix.parseFromJSON(jsonObject.getJSONObject("gps_fix"));
            }
            if (!jsonObject.isNull("gps_ts"))
            {
                model.timestamp = jsonObject.getLong("gps_ts");
            }
            if (!jsonObject.isNull("address"))
            {
                model.address = new AddressInfo();
                model.address.parseFromJSON(jsonObject.getJSONObject("address"));
            }
            // A missing or JSON-null "mock_location" leaves the flag false on a fresh record.
            if (!jsonObject.isNull("mock_location"))
            {
                model.mockLocation = jsonObject.getBoolean("mock_location");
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
