/*
 * Maps a PredictionMetadata to a JSONObject and back using six keys whose names differ from the
 * field names they hold. A round trip works only because both directions use the same constants
 * for the same fields. Errors surface as NetworkException, which reading throws without declaring
 * it.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

public final class WakeUpJson
{

    private static final String WAKE_UP_TRIGGER = "wake_up_trigger";

    private static final String WAKE_UP_TIMESTAMP = "wake_up_timestamp";

    private static final String PREDICTION_RATE = "prediction_rate";

    private static final String WAKE_UP_ALARM_ORIGIN = "wake_up_alarm_origin";

    private static final String GEOFENCE_TRANSITION = "geofence_transition";

    private static final String ACTIVITY_TRANSITION = "activity_transition";

    public static JSONObject toJson(PredictionMetadata value) throws NetworkException
    {
        try
        {
            JSONObject obj = new JSONObject();
            // The pairing is: placeId under wake_up_trigger, timestamp under wake_up_timestamp,
            // accuracy under prediction_rate, placeName under wake_up_alarm_origin, transition
            // under geofence_transition, and activityType under activity_transition. fillFromJson
            // reads them back with the same pairing.
            obj.put(WAKE_UP_TRIGGER, value.placeId);
            obj.put(WAKE_UP_TIMESTAMP, value.timestamp);
            obj.put(PREDICTION_RATE, value.accuracy);
            obj.put(WAKE_UP_ALARM_ORIGIN, value.placeName);
            obj.put(GEOFENCE_TRANSITION, value.transition);
            obj.put(ACTIVITY_TRANSITION, value.activityType);
            return obj;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fillFromJson(PredictionMetadata bean, JSONObject json)
    {
        try
        {
            // Only keys that are present with non-null values are copied; any other field keeps
            // whatever the bean already held.
            if(!(json.isNull(WAKE_UP_TRIGGER)))
            {
                bean.placeId = json.getString(WAKE_UP_TRIGGER);
            }
            if(!(json.isNull(WAKE_UP_TIMESTAMP)))
            {
                bean.timestamp = json.getLong(WAKE_UP_TIMESTAMP);
            }
            if(!(json.isNull(PREDICTION_RATE)))
            {
                bean.accuracy = json.getString(PREDICTION_RATE);
            }
            if(!(json.isNull(WAKE_UP_ALARM_ORIGIN)))
            {
                bean.placeName = json.getString(WAKE_UP_ALARM_ORIGIN);
            }
            if(!(json.isNull(GEOFENCE_TRANSITION)))
            {
                bean.transition = json.getString(GEOFENCE_TRANSITION);
            }
            if(!(json.isNull(ACTIVITY_TRANSITION)))
            {
                bean.activityType = json.getString(ACTIVITY_TRANSITION);
            }
        }
        catch (JSONException e)
        {
            // A malformed value, such as a nested object where a long is expected, becomes a
            // NetworkException, thrown via rethrow without a throws clause.
            throw rethrow(new NetworkException("Failed to parse json: " + e.getMessage(), e));
        }
    }

    // Throws the given exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // This is an unchecked cast to the inferred type parameter; at the call site T becomes
        // RuntimeException, so the checked exception escapes undeclared.
        throw (T) thrown;
    }
}
