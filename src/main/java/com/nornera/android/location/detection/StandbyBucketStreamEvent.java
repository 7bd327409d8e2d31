/*
 * One day of standby-bucket history: the bucket in effect when the day began, the day as text, and
 * a map from hour of day to the bucket set in that hour. Instances come only from the nested
 * builder. StandbyBucketService publishes them and StandbyBucketPayload flattens them into a map.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

import java.util.SortedMap;

public class StandbyBucketStreamEvent implements BusEvent
{
    /**
     * Null when no bucket had been stored before the day began.
     */
    private Integer initialStandbyBucket;

    private String eventDate;

    /**
     * Sorted by hour, which fixes the order of the transitions list built in StandbyBucketPayload;
     * empty for a day with no changes.
     */
    private SortedMap<Integer, Integer> transitionsMap;

    public Integer getInitialStandbyBucket()
    {
        return initialStandbyBucket;
    }

    public String getEventDate()
    {
        return eventDate;
    }

    public SortedMap<Integer, Integer> getTransitionsMap()
    {
        return transitionsMap;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StandbyBucketStreamEvent that = (StandbyBucketStreamEvent) o;

        // All three fields are compared null-safely, and events match only when bucket, date and
        // transitions are all equal.
        if (initialStandbyBucket != null ? !initialStandbyBucket.equals(that.initialStandbyBucket) : that.initialStandbyBucket != null)
            return false;
        if (eventDate != null ? !eventDate.equals(that.eventDate) : that.eventDate != null)
            return false;
        return transitionsMap != null ? transitionsMap.equals(that.transitionsMap) : that.transitionsMap == null;
    }

    @Override
    public int hashCode()
    {
        // Combines the fields as 31 * (31 * bucket + date) + map, using 0 for each null field,
        // which stays consistent with equals.
        int result = initialStandbyBucket != null ? initialStandbyBucket.hashCode() : 0;
        result = 31 * result + (eventDate != null ? eventDate.hashCode() : 0);
        result = 31 * result + (transitionsMap != null ? transitionsMap.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "StandbyBucketStreamEvent{" +
                "initialStandbyBucket=" + initialStandbyBucket +
                ", eventDate='" + eventDate + '\'' +
                ", transitionsMap=" + transitionsMap +
                '}';
    }

    private StandbyBucketStreamEvent(StandbyBucketStreamEventBuilder builder)
    {
        this.initialStandbyBucket = builder.initialStandbyBucket;
        this.eventDate = builder.eventDate;
        // The builder's map is kept by reference, so later changes to that map show through this
        // event.
        this.transitionsMap = builder.transitionsMap;
    }

    /**
     * Any setter left uncalled leaves its field null.
     */
    public static class StandbyBucketStreamEventBuilder
    {
        private Integer initialStandbyBucket;
        private String eventDate;
        private SortedMap<Integer, Integer> transitionsMap;

        public StandbyBucketStreamEventBuilder setInitialStandbyBucket(Integer initialStandbyBucket)
        {
            this.initialStandbyBucket = initialStandbyBucket;
            return this;
        }

        public StandbyBucketStreamEventBuilder setEventDate(String eventDate)
        {
            this.eventDate = eventDate;
            return this;
        }

        public StandbyBucketStreamEventBuilder setTransitionsMap(SortedMap<Integer, Integer> transitionsMap)
        {
            this.transitionsMap = transitionsMap;
            return this;
        }

        public StandbyBucketStreamEvent build()
        {
            return new StandbyBucketStreamEvent(this);
        }
    }
}
