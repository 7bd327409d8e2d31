/*
 * Converts an activity transition's two fields to and from a JSONObject. Any JSONException in
 * either direction is rethrown as a NetworkException with the same message prefix.
 */
package com.nornera.android.location.detection;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

public final class ActivityTransitionJson
{
    /**
     * activityType is written as activity_type and transitionType as transition_type; fromJson
     * reads them back the same way.
     */
    public static JSONObject toJson(SdkActivityTransition instance) throws NetworkException
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("activity_type", instance.activityType);
            jsonObject.put("transition_type", instance.transitionType);
            return jsonObject;
        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    @SneakyThrows
    public static void fromJson(SdkActivityTransition instance, JSONObject jsonObject)
    {
        try
        {
            // isNull is true for a missing key as well as an explicit JSON null, so either case
            // leaves the field unchanged; a present value that cannot be read as a number makes
            // getInt throw.
            if (!jsonObject.isNull("activity_type"))
            {
                instance.activityType = jsonObject.getInt("activity_type");
            }
            if (!jsonObject.isNull("transition_type"))
            {
                instance.transitionType = jsonObject.getInt("transition_type");
            }
        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
