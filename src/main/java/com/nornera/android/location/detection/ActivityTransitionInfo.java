/*
 * Converts one activity transition between the Play services integer codes carried by
 * SdkActivityTransition and the lowercase string names used in JSON. The two string fields are
 * filled either from an SdkActivityTransition through the code-to-name methods or from JSON
 * through ActivityTransitionInfoJson. toActivityTransition turns the names back into codes. The
 * two directions agree for the seven listed activity codes and the two transition codes. Any other
 * value collapses to "unknown" or "transition_exit", so a round trip loses information only for
 * values outside those lists.
 */
package com.nornera.android.location.detection;

import org.json.JSONObject;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.DetectedActivity;
import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class ActivityTransitionInfo implements JsonModel
{
    /**
     * Holds one of the names accepted by activityTypeToCode, and stays null until a constructor or
     * parsed JSON sets it.
     */
    String activityType;

    String transitionType;

    /**
     * Maps a name to its DetectedActivity code. An unlisted name such as "tilting" falls back to
     * UNKNOWN, the same code as "unknown". A null name makes the String switch throw
     * NullPointerException.
     */
    private int activityTypeToCode(String activityType)
    {
        int activityTypeCode;
        switch (activityType)
        {
            case "on_bicycle":
                activityTypeCode = DetectedActivity.ON_BICYCLE;
                break;

            case "in_vehicle":
                activityTypeCode = DetectedActivity.IN_VEHICLE;
                break;

            case "running":
                activityTypeCode = DetectedActivity.RUNNING;
                break;

            case "walking":
                activityTypeCode = DetectedActivity.WALKING;
                break;

            case "still":
                activityTypeCode = DetectedActivity.STILL;
                break;

            case "on_foot":
                activityTypeCode = DetectedActivity.ON_FOOT;
                break;

            case "unknown":
                activityTypeCode = DetectedActivity.UNKNOWN;
                break;

            default:
                activityTypeCode = DetectedActivity.UNKNOWN;
                break;
        }

        return activityTypeCode;
    }

    /**
     * Both fields must be non-null first, because each is switched on as a String. An instance
     * made with the no-argument constructor and never parsed therefore throws NullPointerException
     * here.
     */
    public SdkActivityTransition toActivityTransition()
    {
        return new SdkActivityTransition(activityTypeToCode(activityType), transitionTypeToCode(transitionType));
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        ActivityTransitionInfoJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return ActivityTransitionInfoJson.toJson(this);
    }

    /**
     * Stores only the string names, read once from the codes. Example: DetectedActivity.TILTING is
     * not in the switch, so it is stored as "unknown".
     */
    public ActivityTransitionInfo(SdkActivityTransition activityTransition)
    {
        activityType = codeToActivityType(activityTransition.getActivityType());
        transitionType = codeToTransitionType(activityTransition.getTransitionType());
    }

    public ActivityTransitionInfo()
    {
    }

    /**
     * A malformed value throws the NetworkException of ActivityTransitionInfoJson.
     */
    public ActivityTransitionInfo(JSONObject json) throws NetworkException
    {
        this();
        parseFromJSON(json);
    }

    /**
     * An unlisted transition name defaults to the EXIT code rather than failing, so "enter"
     * without the "transition_" prefix counts as an exit. A null name throws NullPointerException.
     */
    private int transitionTypeToCode(String transitionType)
    {
        int transitionTypeCode;

        switch (transitionType)
        {
            case "transition_enter":
                transitionTypeCode = ActivityTransition.ACTIVITY_TRANSITION_ENTER;
                break;

            case "transition_exit":
                transitionTypeCode = ActivityTransition.ACTIVITY_TRANSITION_EXIT;
                break;

            default:
                transitionTypeCode = ActivityTransition.ACTIVITY_TRANSITION_EXIT;
                break;
        }

        return transitionTypeCode;
    }

    /**
     * Reverses transitionTypeToCode. Any code other than ENTER or EXIT becomes "transition_exit".
     */
    private String codeToTransitionType(int transitionType)
    {
        switch (transitionType)
        {
            case ActivityTransition.ACTIVITY_TRANSITION_ENTER:
                return "transition_enter";

            case ActivityTransition.ACTIVITY_TRANSITION_EXIT:
                return "transition_exit";
        }

        return "transition_exit";
    }

    /**
     * Reverses activityTypeToCode. Any unlisted code becomes "unknown", which activityTypeToCode
     * maps back to UNKNOWN.
     */
    private String codeToActivityType(int activityType)
    {
        switch (activityType)
        {
            case DetectedActivity.IN_VEHICLE:
                return "in_vehicle";

            case DetectedActivity.ON_BICYCLE:
                return "on_bicycle";

            case DetectedActivity.ON_FOOT:
                return "on_foot";

            case DetectedActivity.STILL:
                return "still";

            case DetectedActivity.WALKING:
                return "walking";

            case DetectedActivity.RUNNING:
                return "running";

            case DetectedActivity.UNKNOWN:
                return "unknown";
        }

        return "unknown";
    }
}
