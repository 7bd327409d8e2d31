/*
 * Converts an AlarmRecord to and from JSON under the keys alarm_info, trigger_time and trigger_ts,
 * reading and writing the record's package-level fields directly. Writing omits alarm_info when
 * the record has none; reading leaves a field untouched when its key is missing or null.
 */
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlarmJsonParser
{
    public static JSONObject toJson(AlarmRecord model) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();

            if (model.alarmInfo != null)
            {
                json.put("alarm_info", model.alarmInfo.parseToJSON());
            }

            json.put("trigger_time", model.triggerTime);

            json.put("trigger_ts", model.triggerTimestamp);

            return json;
        }
        catch (JSONException e)
        {
            // Wraps JSON errors so callers deal with a single exception type.
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fillFromJson(AlarmRecord model, JSONObject json)
    {
        try
        {
            try
            {
                if (!json.isNull("alarm_info"))
                {
                    // A fresh info object replaces any earlier one before it is filled.
                    model.alarmInfo = new SerializableAlarmInfo();
                    model.alarmInfo.parseFromJSON(json.getJSONObject("alarm_info"));
                }

                if (!json.isNull("trigger_time"))
                {
                    model.triggerTime = json.getLong("trigger_time");
                }

                if (!json.isNull("trigger_ts"))
                {
                    model.triggerTimestamp = json.getLong("trigger_ts");
                }
            }
            catch (JSONException e)
            {
                throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
            }
        }
        catch (Throwable throwable)
        {
            // Anything caught, including the wrapped NetworkException, is rethrown unchanged even
            // though fillFromJson has no throws clause.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows the checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
    {
        // The cast to the type parameter is erased at runtime, so it never fails and the original
        // throwable propagates; the RuntimeException return type only lets callers write throw
        // before the call.
        throw (T) throwable;
    }
}
