/*
 * Writes and reads the alarms map of an AlarmCollection as a JSON object under the "alarms" key,
 * with each record nested under its own key through the record's own JSON methods. Errors from
 * org.json are rethrown as NetworkException; fromJson throws it without declaring it.
 */
package com.nornera.android.core.private_;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlarmCollectionJson
{
    public static JSONObject toJson(AlarmCollection alarmCollection) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            // A null map writes no "alarms" key, so reading the result back leaves the field null.
            if(alarmCollection.alarms != null)
            {
                JSONObject memberJson = new JSONObject();
                for (Map.Entry<String, AlarmRecord> memberEntry : alarmCollection.alarms.entrySet())
                {
                    // Entries with null records are dropped, so a map with three keys and one null
                    // value serialises to two members.
                    if(memberEntry.getValue() != null)
                    {
                        memberJson.put(memberEntry.getKey(), memberEntry.getValue().parseToJSON());
                    }
                }
                json.put("alarms", memberJson);
            }
            return json;

        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(AlarmCollection alarmCollection, JSONObject json)
    {
        try
        {
            // A missing or JSON-null "alarms" key leaves the existing field as it is; a present
            // key always replaces it with a new map.
            if (!json.isNull("alarms"))
            {
                alarmCollection.alarms = new HashMap<String, AlarmRecord>();
                // If "alarms" is not a JSON object, optJSONObject returns null and the collection
                // ends up with an empty map.
                JSONObject memberJson = json.optJSONObject("alarms");
                if (memberJson != null)
                {
                    Iterator<String> iter = memberJson.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        AlarmRecord alarmRecord = new AlarmRecord();
                        // getJSONObject throws if a member is not an object, which aborts the
                        // parse after the earlier members were already put.
                        alarmRecord.parseFromJSON(memberJson.getJSONObject(key));
                        alarmCollection.alarms.put(key, alarmRecord);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            // The checked NetworkException escapes through the undeclared sneakyThrow, so callers
            // of parseFromJSON see it at runtime without a throws clause.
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
