/*
 * Writes and reads a BtDevice as a flat JSON object keyed mac_address, rssi, name, uuid, major and
 * minor. When reading it skips keys that are missing or null, and it wraps JSON errors in
 * NetworkException.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public final class BtDeviceJson
{
    public static JSONObject toJson(BtDevice obj) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();

            json.put("mac_address", obj.macAddress);
            // rssi is always present in the output. Null name, uuid, major or minor values drop
            // their keys, because put with null removes the mapping.
            json.put("rssi", obj.rssi);
            json.put("name", obj.name);
            json.put("uuid", obj.uuid);
            json.put("major", obj.major);
            json.put("minor", obj.minor);

            return json;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    @SneakyThrows
    public static void fromJson(BtDevice obj, JSONObject json)
    {
        try
        {
            if (!json.isNull("mac_address"))
            {
                obj.macAddress = json.getString("mac_address");
            }
            if (!json.isNull("rssi"))
            {
                // getInt also accepts a numeric string such as "-70". A non-numeric value throws
                // and comes out as NetworkException.
                obj.rssi = json.getInt("rssi");
            }
            if (!json.isNull("name"))
            {
                obj.name = json.getString("name");
            }
            if (!json.isNull("uuid"))
            {
                obj.uuid = json.getString("uuid");
            }
            if (!json.isNull("major"))
            {
                obj.major = json.getInt("major");
            }
            if (!json.isNull("minor"))
            {
                obj.minor = json.getInt("minor");
            }
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
