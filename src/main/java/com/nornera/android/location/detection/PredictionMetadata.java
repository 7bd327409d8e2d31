/*
 * Holds prediction metadata in a string-valued JSON form and converts it to and from
 * PredictionMetadataModel. Accuracy and transition words are translated into the integer codes
 * that model uses, and back again. Activity types go through ActivityScanRecord, and WakeUpJson
 * reads and writes the JSON itself.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import org.json.JSONObject;

public class PredictionMetadata implements JsonModel
{
    String placeId;
    Long timestamp;
    String accuracy;

    String placeName;

    String transition;

    String activityType;

    public PredictionMetadata()
    {
    }

    public PredictionMetadataModel toModel()
    {
        // placeId feeds triggerType and placeName feeds alarmOrigin. The constructor copies them
        // back the same way, so both pairs pass through unchanged.
        PredictionMetadataModel.Builder builder = new PredictionMetadataModel.Builder()
                .triggerType(placeId)
                .triggerTimestamp(timestamp)
                .predictionRate(parseAccuracy(accuracy))
                .alarmOrigin(placeName)
                .geofenceTransitionType(parseTransition(transition));

        // A null activityType gives a null activity transition without calling
        // ActivityScanRecord.parseActivityType.
        builder.activityTransitionType(activityType != null ? Integer.valueOf(ActivityScanRecord.parseActivityType(activityType)) : null);

        return builder.build();
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject)
    {
        WakeUpJson.fillFromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return WakeUpJson.toJson(this);
    }

    public PredictionMetadata(PredictionMetadataModel predictionMetadataModel)
    {
        this.placeId = predictionMetadataModel.getTriggerType();
        this.timestamp = predictionMetadataModel.getTriggerTimestamp();
        this.accuracy = formatAccuracy(predictionMetadataModel.getPredictionRate());
        this.placeName = predictionMetadataModel.getAlarmOrigin();
        this.transition = formatTransition(predictionMetadataModel.getGeofenceTransitionType());

        if(predictionMetadataModel.getActivityTransitionType() != null)
        {
            this.activityType = ActivityScanRecord.activityTypeName(predictionMetadataModel.getActivityTransitionType().intValue());
        }
    }

    /**
     * Maps "high" to 1 and "low" to -1. Anything else, including null and "medium", maps to 0.
     * formatAccuracy turns 0 back into "medium", so an unknown word such as "mid" round-trips as
     * "medium".
     */
    private static int parseAccuracy(String s)
    {
        if(s != null)
        {
            switch (s)
            {
                case "high":
                    return 1;
                case "low":
                    return -1;
                default:
                    return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    /**
     * Maps "enter", "exit" and "dwell" to 1, 2 and 4. Any other string, or null, yields null
     * rather than a code.
     */
    private static Integer parseTransition(String s)
    {
        if(s != null)
        {
            switch (s)
            {
                case "enter":
                    return 1;
                case "exit":
                    return 2;
                case "dwell":
                    return 4;
            }
        }

        return null;
    }

    /**
     * Reverses parseTransition. A code outside 1, 2 and 4, such as 3, gives null and leaves the
     * transition field null.
     */
    private static String formatTransition(Integer transition)
    {
        if(transition == null)
        {
            return null;
        }

        switch (transition)
        {
            case 1:
                return "enter";

            case 2:
                return "exit";

            case 4:
                return "dwell";
        }
        return null;
    }


    private static String formatAccuracy(int accuracy)
    {
        switch (accuracy)
        {
            case -1 :
                return "low";
            case 1 :
                return "high";
            default:
                return "medium";
        }
    }
}
