/*
 * An immutable bus event that records a change from one integer activity type to another at a
 * timestamp, and can only be created through its Builder. Equality and hashing cover all three
 * fields, so two events built with the same values act as the same key in a map or set.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class SdkActivityTransitionEvent implements BusEvent
{
    private int previousType;
    private int currentType;
    private long timestamp;

    public int getCurrentType()
    {
        return currentType;
    }

    private SdkActivityTransitionEvent(Builder builder)
    {
        previousType = builder.previousType;
        currentType = builder.currentType;
        timestamp = builder.timestamp;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // The getClass comparison, unlike instanceof, means a subclass instance never equals a
        // base instance.
        if (o == null || getClass() != o.getClass()) return false;

        SdkActivityTransitionEvent that = (SdkActivityTransitionEvent) o;

        if (previousType != that.previousType) return false;
        if (currentType != that.currentType) return false;
        return timestamp == that.timestamp;

    }

    @Override
    public int hashCode()
    {
        int result = previousType;
        result = 31 * result + currentType;
        // The 64-bit timestamp is folded into an int by xoring its two halves. With both types 4
        // and timestamp 0, the hash is (31*4+4)*31 = 3968.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "ActivityTransitionEvent{" +
                "previousType=" + previousType +
                ", currentType=" + currentType +
                ", timestamp=" + timestamp +
                '}';
    }

    public static class Builder
    {
        private int previousType;
        private int currentType;
        private long timestamp;

        public Builder()
        {
            // Both types start at 4 unless set, and the timestamp starts at 0.
            previousType = 4;
            currentType = 4;
        }

        public Builder setPreviousType(int previousType)
        {
            this.previousType = previousType;
            return this;
        }

        public Builder setCurrentType(int currentType)
        {
            this.currentType = currentType;
            return this;
        }

        public Builder setTimestamp(long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * The event copies the builder's values, so later setter calls on the same builder do not
         * change an event that is already built.
         */
        public SdkActivityTransitionEvent build()
        {
            return new SdkActivityTransitionEvent(this);
        }
    }
}
