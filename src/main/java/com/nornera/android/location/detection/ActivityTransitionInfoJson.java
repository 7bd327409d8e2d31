/*
 * Copies the two string fields of ActivityTransitionInfo to and from a JSON object under
 * "activity_type" and "transition_type", reaching the package-private fields directly. Each
 * JSONException is wrapped in a NetworkException that carries the original message.
 */
package com.nornera.android.location.detection;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

public final class ActivityTransitionInfoJson
{
    public static JSONObject toJson(ActivityTransitionInfo activityTransitionInfo) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            // When a field is null, JSONObject.put removes the key, so the output leaves the key
            // out rather than writing JSON null.
            json.put("activity_type", activityTransitionInfo.activityType);
            json.put("transition_type", activityTransitionInfo.transitionType);
            return json;
        } catch (JSONException e) {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * A key that is missing or JSON null leaves its field unchanged, so parsing into an existing
     * instance overwrites only what the JSON carries.
     */
    public static void fromJson(ActivityTransitionInfo activityTransitionInfo, JSONObject json)
    {
        try {
            try {
                if (!json.isNull("activity_type"))
                {
                    activityTransitionInfo.activityType = json.getString("activity_type");
                }
                if (!json.isNull("transition_type"))
                {
                    activityTransitionInfo.transitionType = json.getString("transition_type");
                }
            } catch (JSONException e) {
                // The outer catch rethrows this through sneakyThrow, which lets it leave a method
                // that declares no exception.
                throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
