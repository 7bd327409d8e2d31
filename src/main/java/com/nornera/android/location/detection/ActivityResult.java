package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON-backed form of ActivityMatcherMetadata. The type and confidence may be null; the score
 * always has a value.
 */
public class ActivityResult implements JsonModel
{
    String activityType;
    Integer activityConfidence;
    double activityScore;

    public ActivityResult()
    {
    }

    public ActivityResult(ActivityMatcherMetadata metadata)
    {
        activityType = metadata.getActivityType();
        activityConfidence = metadata.getActivityConfidence();
        activityScore = metadata.getScore();
    }

    public ActivityMatcherMetadata toResult()
    {
        return new ActivityMatcherMetadata.ActivityMatcherMetadataBuilder()
                .setActivityType(activityType)
                .setActivityConfidence(activityConfidence)
                .setScore(activityScore)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        if (!json.isNull("activity_type"))
        {
            activityType = json.optString("activity_type");
        }
        if (!json.isNull("activity_confidence"))
        {
            activityConfidence = json.optInt("activity_confidence");
        }
        if (!json.isNull("activity_score"))
        {
            activityScore = json.optDouble("activity_score");
        }
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("activity_type", activityType);
            json.put("activity_confidence", activityConfidence);
            json.put("activity_score", activityScore);
            return json;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
