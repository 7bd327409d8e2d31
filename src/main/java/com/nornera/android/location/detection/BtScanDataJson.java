/*
 * Nests the device list of a BtScanData under "bt_results" as an array of per-device objects and
 * puts the timestamp under "bt_ts". Each element is handled by BtDevice's own parseToJSON and
 * parseFromJSON.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;

import java.util.Vector;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BtScanDataJson
{
    public static JSONObject toJson(BtScanData obj) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();

            // A null device list leaves out "bt_results" entirely, whereas an empty list writes an
            // empty array. Reading these back gives null and an empty Vector respectively.
            if (obj.devices != null)
            {
                JSONArray array = new JSONArray();
                for (BtDevice device : obj.devices)
                {
                    if (device == null)
                    {
                        continue;
                    }
                    array.put(device.parseToJSON());
                }
                json.put("bt_results", array);
            }

            json.put("bt_ts", obj.timestamp);

            return json;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    @SneakyThrows
    public static void fromJson(BtScanData obj, JSONObject json)
    {
        try
        {
            if (!json.isNull("bt_results"))
            {
                obj.devices = new Vector<BtDevice>();
                // optJSONArray returns null when the value is not an array, for example
                // "bt_results": 5. That case leaves an empty Vector rather than failing.
                JSONArray array = json.optJSONArray("bt_results");

                if (array != null)
                {
                    for (int i = 0; i < array.length(); i++)
                    {
                        BtDevice device = new BtDevice();
                        // getJSONObject throws for a non-object element, which aborts the whole
                        // parse with a NetworkException and leaves devices partly filled.
                        device.parseFromJSON(array.getJSONObject(i));
                        obj.devices.add(device);
                    }
                }
            }
            if (!json.isNull("bt_ts"))
            {
                obj.timestamp = json.getLong("bt_ts");
            }
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
