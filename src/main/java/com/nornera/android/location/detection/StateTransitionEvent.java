/*
 * Pairs the current ActivityState with the previous one. Both the no-arg constructor and the
 * Builder start the current state as unknown and leave the previous state null. Equality and
 * hashing cover both states. isWithinTransitionWindow compares the two fingerprint timestamps to
 * decide whether the states are close enough in time.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.core.util.TimeUtils;

/**
 * StateTransitionEvent - Used to notify about transitions between activity states.
 */

public class StateTransitionEvent implements BusEvent
{
    private ActivityState currentState;
    private ActivityState previousState;

    /**
     * Retrieves the current occurred state.
     */
    public ActivityState getCurrentState()
    {
        return currentState;
    }

    /**
     * Retrieves the previous state.
     */
    public ActivityState getPreviousState()
    {
        return previousState;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        StateTransitionEvent that = (StateTransitionEvent) o;

        if(previousState != null ? !previousState.equals(that.previousState) : that.previousState != null)
        {
            return false;
        }
        // currentState is dereferenced without a null check; both construction paths default it to
        // an unknown state.
        return currentState.equals(that.currentState);

    }

    @Override
    public int hashCode()
    {
        // A null previous state contributes 0, mirroring the null-tolerant comparison in equals.
        int result = previousState != null ? previousState.hashCode() : 0;
        result = 31 * result + currentState.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return "StateTransitionEvent{" +
                "previousState=" + previousState +
                ", currentState=" + currentState +
                '}';
    }

    public StateTransitionEvent()
    {
        this.currentState = ActivityState.createUnknown();
    }

    /**
     * Returns true whenever a timestamp cannot be read: no previous state, or either state without
     * a fingerprint. Otherwise it is true when TimeUtils.isWithinWindow accepts the pair with
     * maxTransitionInterval, or when TimeUtils.isNear accepts them.
     */
    public boolean isWithinTransitionWindow(long maxTransitionInterval)
    {
        if(previousState == null || !previousState.hasFingerprint()
                || !currentState.hasFingerprint())
        {
            return true;
        }

        long currentStateTime = currentState.getFingerprint().getCurrentTimestamp();
        long previousStateTime = previousState.getFingerprint().getCurrentTimestamp();
        return TimeUtils.isWithinWindow(previousStateTime, currentStateTime, maxTransitionInterval) || TimeUtils
                .isNear(previousStateTime, currentStateTime);
    }

    private StateTransitionEvent(Builder builder)
    {
        this.previousState = builder.previousState;
        this.currentState = builder.currentState;
    }

    public static class Builder
    {
        private ActivityState previousState;
        /**
         * Defaults to unknown so that build() never leaves the current state null unless
         * setCurrentState(null) is called.
         */
        private ActivityState currentState = ActivityState.createUnknown();

        public Builder setPreviousState(ActivityState previousState)
        {
            this.previousState = previousState;
            return this;
        }

        public Builder setCurrentState(ActivityState currentState)
        {
            this.currentState = currentState;
            return this;
        }

        public StateTransitionEvent build()
        {
            return new StateTransitionEvent(this);
        }
    }
}
