/*
 * Holds an activity type code and a confidence, and toString turns the code into a readable name.
 * Equality and hashing use both numbers.
 */
package com.nornera.android.location.detection;

public class SdkDetectedActivity {

    private int activityType;

    private int confidence;

    public SdkDetectedActivity(int activityType, int confidence) {
        this.activityType = activityType;
        this.confidence = confidence;
    }

    /**
     * Codes 0, 1, 2, 3, 5, 7 and 8 have names; any other code, including 4, 6 or a negative value,
     * falls through to "unknown".
     */
    private String activityTypeName() {
        switch (activityType) {
            case 0: return "in_vehicle";
            case 1: return "on_bicycle";
            case 2: return "on_foot";
            case 3: return "still";
            case 5: return "tilting";
            case 7: return "walking";
            case 8: return "running";
        }
        return "unknown";
    }

    public int getActivityType() {
        return activityType;
    }

    public int getConfidence() {
        return confidence;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SdkDetectedActivity that = (SdkDetectedActivity) o;

        if (activityType != that.activityType) return false;
        if (confidence != that.confidence) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = activityType;
        result = 31 * result + confidence;
        return result;
    }

    @Override
    public String toString() {
        // Prints under the label DetectedActivity rather than the class name; e.g. type 7 with
        // confidence 80 gives DetectedActivity{activityType=walking, confidence=80}.
        return "DetectedActivity{" +
                "activityType=" + activityTypeName() +
                ", confidence=" + confidence +
                '}';
    }

}
