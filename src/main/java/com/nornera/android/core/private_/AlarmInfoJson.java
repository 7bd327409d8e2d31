/*
 * Maps the package fields of a SerializableAlarmInfo to and from a flat JSON object with
 * snake_case keys. Only extras nest, as a child object of raw values. Errors from org.json become
 * NetworkException; fromJson throws it without declaring it.
 */
package com.nornera.android.core.private_;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes and deserializes alarm info.
 *
 */
public final class AlarmInfoJson
{

    public static JSONObject toJson(SerializableAlarmInfo alarmInfo) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            // org.json drops a key when put is given null, so a null action, receiver class or
            // description is simply absent from the output.
            json.put("code",alarmInfo.code);
            json.put("action",alarmInfo.action);
            json.put("receiver_class",alarmInfo.receiverClass);
            json.put("description",alarmInfo.description);
            json.put("latency",alarmInfo.latency);
            json.put("interval",alarmInfo.interval);

            if(alarmInfo.extras != null)
            {
                JSONObject memberJson = new JSONObject();
                for(Map.Entry<String, Object> extra : alarmInfo.extras.entrySet())
                {
                    // Null extra values are skipped, so they do not appear after a round trip.
                    if(extra.getValue() != null)
                    {
                        // Values go in as they are; one that JSONObject cannot hold raises
                        // JSONException, which surfaces as NetworkException.
                        memberJson.put(extra.getKey(), extra.getValue());
                    }
                }
                json.put("extras", memberJson);
            }
            json.put("alarm_type",alarmInfo.alarmType);
            return json;

        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Each field is overwritten only when its key is present and not JSON null; absent keys keep
     * the current values, which are 0 or null after the no-argument constructor.
     */
    public static void fromJson(SerializableAlarmInfo alarmInfo, JSONObject json)
    {
        try
        {
            if (!json.isNull("code"))
            {
                alarmInfo.code = json.getInt("code");
            }
            if (!json.isNull("action"))
            {
                alarmInfo.action = json.getString("action");
            }
            if (!json.isNull("receiver_class"))
            {
                alarmInfo.receiverClass = json.getString("receiver_class");
            }
            if (!json.isNull("description"))
            {
                alarmInfo.description = json.getString("description");
            }
            if (!json.isNull("latency"))
            {
                alarmInfo.latency = json.getLong("latency");
            }
            if (!json.isNull("interval"))
            {
                alarmInfo.interval = json.getLong("interval");
            }
            if (!json.isNull("extras"))
            {
                // A present "extras" key always yields a map, which stays empty when the value is
                // not a JSON object.
                alarmInfo.extras = new HashMap<String, Object>();
                JSONObject memberJson = json.optJSONObject("extras");
                if (memberJson != null)
                {
                    Iterator<String> iter = memberJson.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Values are stored as JSONObject returns them, so nested objects and
                        // arrays arrive as JSONObject and JSONArray rather than maps or lists.
                        alarmInfo.extras.put(key, memberJson.get(key));
                    }
                }
            }
            if (!json.isNull("alarm_type"))
            {
                alarmInfo.alarmType = json.getInt("alarm_type");
            }
        }
        catch (JSONException e)
        {
            throw sneakyThrow(new NetworkException("Failed to parse json: " + e.getMessage(), e));
        }
    }

    // Throws the checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
