/*
 * Answer to a StandbyBucketRequest, carrying the bucket read from the usage-stats source; that
 * bucket may be null.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class StandbyBucketEvent implements BusEvent
{
    private Integer standbyBucket;

    /**
     * Stores the value as given, with no range check.
     */
    public StandbyBucketEvent(Integer standbyBucket)
    {
        this.standbyBucket = standbyBucket;
    }

    public Integer getStandbyBucket()
    {
        return standbyBucket;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StandbyBucketEvent that = (StandbyBucketEvent) o;

        // Null-safe: two events that both hold null are equal, and hashCode gives 0 for both,
        // matching equals.
        return standbyBucket != null ? standbyBucket.equals(that.standbyBucket) : that.standbyBucket == null;
    }

    @Override
    public int hashCode()
    {
        return standbyBucket != null ? standbyBucket.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return "StandbyBucketEvent{" +
                "standbyBucket='" + standbyBucket + '\'' +
                '}';
    }
}
