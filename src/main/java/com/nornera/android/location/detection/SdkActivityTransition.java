package com.nornera.android.location.detection;

/**
 * An activity type paired with a transition type (0 enter, 1 exit), with the codes of
 * DetectedActivity. Equal pairs are equal, so sets of them hold each transition once.
 */
public class SdkActivityTransition
{
    int activityType;

    int transitionType;

    public SdkActivityTransition(int activityType, int transitionType)
    {
        this.activityType = activityType;
        this.transitionType = transitionType;
    }

    public int getActivityType()
    {
        return activityType;
    }

    public int getTransitionType()
    {
        return transitionType;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SdkActivityTransition that = (SdkActivityTransition) o;

        return activityType == that.activityType && transitionType == that.transitionType;
    }

    @Override
    public int hashCode()
    {
        return 31 * activityType + transitionType;
    }

    @Override
    public String toString()
    {
        return "ActivityTransition{" +
                "activityType=" + activityType +
                ", transitionType=" + transitionType +
                '}';
    }
}
