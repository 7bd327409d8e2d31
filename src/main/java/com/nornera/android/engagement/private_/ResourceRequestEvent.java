/*
 * Bus event holding the duration of a resource request; EngageEventMapper turns it into
 * ResourceRequestEventData. Equality and hash depend only on the duration value.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.BusEvent;

public class ResourceRequestEvent implements BusEvent
{

    private long duration;

    public ResourceRequestEvent(long duration)
    {
        this.duration = duration;
    }

    public long getDuration()
    {
        return duration;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ResourceRequestEvent that = (ResourceRequestEvent) o;

        return duration == that.duration;

    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit duration into 32 bits by xoring its high and low halves. For example, 5
        // hashes to 5, and 1L << 32 hashes to 1.
        return (int) (duration ^ (duration >>> 32));
    }

    @Override
    public String toString()
    {
        return "ResourceRequestEvent{" +
                "duration=" + duration +
                '}';
    }
}
