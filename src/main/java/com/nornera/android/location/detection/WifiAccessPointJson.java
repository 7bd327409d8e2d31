/*
 * Writes a WifiAccessPoint under ten JSON keys and reads them back, wrapping JSONException as
 * NetworkException. The flags and the AP timestamp use the short keys "con", "auth" and "ap_ts".
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;
import org.json.JSONException;
import org.json.JSONObject;

public final class WifiAccessPointJson
{
    public static JSONObject toJson(WifiAccessPoint model) throws NetworkException
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            // Null strings and null boxed values drop their keys, because JSONObject.put removes
            // the mapping for null. "level", "frequency", "con" and "auth" are always present.
            jsonObject.put("bssid", model.bssid);
            jsonObject.put("ssid", model.ssid);
            jsonObject.put("level", model.level);
            jsonObject.put("frequency", model.frequency);
            jsonObject.put("con", model.connected);
            jsonObject.put("auth", model.authenticated);
            jsonObject.put("ap_ts", model.apTimestamp);
            jsonObject.put("venue_name", model.venueName);
            jsonObject.put("channel_width", model.channelWidth);
            jsonObject.put("wifi_rtt_responder", model.rttResponder);
        }
        catch(JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }

        return jsonObject;
    }

    public static void fromJson(WifiAccessPoint model, JSONObject jsonObject)
    {
        try
        {
            // Every key is applied only when it is present and not JSON null. Absent keys keep a
            // fresh instance's defaults: null strings, 0 for level and frequency, false for the
            // two flags, and null for the timestamp and RTT flag.
            if (!jsonObject.isNull("bssid"))
            {
                model.bssid = jsonObject.getString("bssid");
            }
            if (!jsonObject.isNull("ssid"))
            {
                model.ssid = jsonObject.getString("ssid");
            }
            if (!jsonObject.isNull("level"))
            {
                model.level = jsonObject.getInt("level");
            }
            if (!jsonObject.isNull("frequency"))
            {
                model.frequency = jsonObject.getInt("frequency");
            }
            if (!jsonObject.isNull("con"))
            {
                model.connected = jsonObject.getBoolean("con");
            }
            if (!jsonObject.isNull("auth"))
            {
                model.authenticated = jsonObject.getBoolean("auth");
            }
            if (!jsonObject.isNull("ap_ts"))
            {
                // getLong's result is boxed into apTimestamp. A value that cannot be read as a
                // number throws, and the fields assigned before it remain set.
                model.apTimestamp = jsonObject.getLong("ap_ts");
            }
            if (!jsonObject.isNull("venue_name"))
            {
                model.venueName = jsonObject.getString("venue_name");
            }
            if (!jsonObject.isNull("channel_width"))
            {
                model.channelWidth = jsonObject.getString("channel_width");
            }
            if (!jsonObject.isNull("wifi_rtt_responder"))
            {
                model.rttResponder = jsonObject.getBoolean("wifi_rtt_responder");
            }
        }
        catch(JSONException e)
        {
            // rethrow does not return. The throw only lets the compiler see the catch block end,
            // and the NetworkException escapes fromJson undeclared.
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
