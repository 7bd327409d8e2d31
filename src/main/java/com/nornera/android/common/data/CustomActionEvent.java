/*
 * Immutable event that pairs an action string with an optional Bundle of extras, compared and
 * hashed by both values.
 */
package com.nornera.android.common.data;

import android.os.Bundle;

public class CustomActionEvent implements BusEvent {

    private final String action;

    private final Bundle extras;

    public CustomActionEvent(String action, Bundle extras) {
        this.action = action;
        this.extras = extras;
    }

    public String getAction() {
        return action;
    }

    public Bundle getExtras() {
        return extras;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CustomActionEvent that = (CustomActionEvent)o;

        // action is read here and in hashCode with no null check, so an event built with a null
        // action throws NullPointerException on equality or hashing.
        if (!action.equals(that.action))
            return false;
        // Bundle does not override equals, so extras match only when both events hold the same
        // Bundle instance or both hold null.
        return extras != null ? extras.equals(that.extras) : that.extras == null;
    }

    @Override
    public int hashCode() {
        int result = action.hashCode();
        // With null extras the hash is 31 times the action's hash.
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CustomActionEvent{" +
                   "action='" + action + '\'' +
                   ", extras=" + extras +
                   '}';
    }
}
