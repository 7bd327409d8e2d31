package com.nornera.android.location.detection;

/**
 * An activity type paired with a transition type (0 enter, 1 exit), with the codes of
 * DetectedActivity. Equal pairs are equal, so sets of them hold each transition once.
 */
public class SdkActivityTransition
{
    int startValue;

    int endValue;

    public SdkActivityTransition(int activityType, int transitionType)
    {
        this.startValue = activityType;
        this.endValue = transitionType;
    }

    public int getActivityType()
    {
        return startValue;
    }

    public int getTransitionType()
    {
        return endValue;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SdkActivityTransition that = (SdkActivityTransition) o;

        return startValue == that.startValue && endValue == that.endValue;
    }

    @Override
    public int hashCode()
    {
        return 31 * startValue + endValue;
    }

    @Override
    public String toString()
    {
        return "ActivityTransition{" +
                "activityType=" + startValue +
                ", transitionType=" + endValue +
                '}';
    }
}
