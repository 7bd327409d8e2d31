/*
 * Maps the six CellInfoRecord fields to and from the flat JSON keys "network_type", "cell_id",
 * "area_code", "cell_signal_strength", "mcc" and "mnc". Any JSONException is wrapped in
 * NetworkException.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellInfoJson
{
    public static JSONObject toJson(CellInfoRecord model) throws NetworkException
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            // A null networkType drops the "network_type" key, because JSONObject.put removes the
            // mapping for a null value. The int fields are always written, even when zero.
            jsonObject.put("network_type", model.networkType);
            jsonObject.put("cell_id", model.cellId);
            jsonObject.put("area_code", model.areaCode);
            jsonObject.put("cell_signal_strength", model.signalStrength);
            jsonObject.put("mcc", model.mcc);
            jsonObject.put("mnc", model.mnc);
        }
        catch(JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }

        return jsonObject;
    }

    public static void fromJson(CellInfoRecord model, JSONObject jsonObject)
    {
        try
        {
            // Each key is applied only when it is present and not JSON null, so absent keys leave
            // the field as it was (null or 0 on a fresh record). A value that cannot be read as
            // the expected type aborts the parse, and the fields set before it stay set.
            if (!jsonObject.isNull("network_type"))
            {
                model.networkType = jsonObject.getString("network_type");
            }
            if (!jsonObject.isNull("cell_id"))
            {
                model.cellId = jsonObject.getInt("cell_id");
            }
            if (!jsonObject.isNull("area_code"))
            {
                model.areaCode = jsonObject.getInt("area_code");
            }
            if (!jsonObject.isNull("cell_signal_strength"))
            {
                model.signalStrength = jsonObject.getInt("cell_signal_strength");
            }
            if (!jsonObject.isNull("mcc"))
            {
                model.mcc = jsonObject.getInt("mcc");
            }
            if (!jsonObject.isNull("mnc"))
            {
                model.mnc = jsonObject.getInt("mnc");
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
