/*
 * Value object pairing the simple class name of an activity with an integer event type, compared
 * and hashed on both fields. A null activity leaves the name null, and equals treats a null name
 * as matching only another null name.
 */
package com.nornera.android.core.private_;

import android.app.Activity;

/**
 * Activity life cycle event object model
 */
public class ActivityLifecycleEvent {

    private String activityName;
    private int type;

    public ActivityLifecycleEvent(final Activity activity, final int type) {
        if (activity != null) {
            // Only the simple name is kept, so activities sharing a simple name in different
            // packages produce equal events.
            this.activityName = activity.getClass().getSimpleName();
        }
        this.type = type;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityLifecycleEvent that = (ActivityLifecycleEvent) o;

        if (type != that.type) return false;
        return activityName != null ? activityName.equals(that.activityName) : that.activityName == null;

    }

    @Override
    public int hashCode() {
        int result = activityName != null ? activityName.hashCode() : 0;
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString() {
        return "ActivityLifecycleEvent{" +
                "activityName='" + activityName + '\'' +
                ", type=" + type +
                '}';
    }
}
