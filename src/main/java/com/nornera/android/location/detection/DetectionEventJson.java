/*
 * Writes a DetectionEvent's four string fields and its optional nested metadata objects to JSON,
 * and fills them back in. JSONException is wrapped as NetworkException. Nested objects are
 * serialised by their own parseToJSON and parseFromJSON.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;
import org.json.JSONException;
import org.json.JSONObject;

public final class DetectionEventJson
{
    public static JSONObject toJson(DetectionEvent model) throws NetworkException
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            // Null strings vanish from the output, because JSONObject.put removes the key for a
            // null value. An event with only an id and no metadata therefore yields a single
            // "event_id" key.
            jsonObject.put("event_type", model.eventType);
            jsonObject.put("event_id", model.eventId);
            jsonObject.put("trigger_reason", model.triggerReason);
            jsonObject.put("app_state", model.appState);
            if (model.detectionMetadata != null)
            {
                // A NetworkException from a nested parseToJSON is not caught here and reaches the
                // caller unchanged.
                jsonObject.put("detection_metadata", model.detectionMetadata.parseToJSON());
            }
            if (model.predictionMetadata != null)
            {
                jsonObject.put("prediction_metadata", model.predictionMetadata.parseToJSON());
            }
        }
        catch(JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }

        return jsonObject;
    }

    public static void fromJson(DetectionEvent model, JSONObject jsonObject)
    {
        try
        {
            if (!jsonObject.isNull("event_type"))
            {
                model.eventType = jsonObject.getString("event_type");
            }
            if (!jsonObject.isNull("event_id"))
            {
                model.eventId = jsonObject.getString("event_id");
            }
            if (!jsonObject.isNull("trigger_reason"))
            {
                model.triggerReason = jsonObject.getString("trigger_reason");
            }
            if (!jsonObject.isNull("app_state"))
            {
                model.appState = jsonObject.getString("app_state");
            }
            if (!jsonObject.isNull("detection_metadata"))
            {
                // A fresh StateRecord is created only when the key holds a non-null value.
                // getJSONObject throws if that value is not an object, and the fields parsed
                // before it stay set on the model.
                model.detectionMetadata = new StateRecord();
                model.detectionMetadata.parseFromJSON(jsonObject.getJSONObject("detection_metadata"));
            }
            if (!jsonObject.isNull("prediction_metadata"))
            {
                model.predictionMetadata = new PredictionMetadata();
                model.predictionMetadata.parseFromJSON(jsonObject.getJSONObject("prediction_metadata"));
            }
        }
        catch(JSONException e)
        {
            // rethrow does not return; this throw lets the NetworkException leave fromJson
            // undeclared.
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
