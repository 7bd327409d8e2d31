/*
 * Bus event carrying an activity name. Equality and hashing depend only on that name, so two
 * events for the same name compare equal.
 */
package com.nornera.android.common.data;

public class ScreenEnterEvent implements BusEvent {
    private String activityName;

    public ScreenEnterEvent(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityName() {
        return activityName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ScreenEnterEvent that = (ScreenEnterEvent) o;

        // Two null names are equal, and hashCode gives 0 for null, which keeps equals and hashCode
        // consistent.
        return activityName != null ? activityName.equals(that.activityName) : that.activityName == null;

    }

    @Override
    public int hashCode() {
        return activityName != null ? activityName.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ScreenEnterEvent{" +
                "activityName='" + activityName + '\'' +
                '}';
    }
}
