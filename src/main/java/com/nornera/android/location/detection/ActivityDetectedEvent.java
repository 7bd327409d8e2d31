package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

/**
 * Result of an activity recognition request: the most probable activity and when it was detected.
 */
public class ActivityDetectedEvent implements BusEvent
{
    private final SdkDetectedActivity detectedActivity;

    private final long timestamp;

    public ActivityDetectedEvent(SdkDetectedActivity detectedActivity, long timestamp)
    {
        this.detectedActivity = detectedActivity;
        this.timestamp = timestamp;
    }

    public SdkDetectedActivity getDetectedActivity()
    {
        return detectedActivity;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public String toString()
    {
        return "ActivityDetectedEvent{" +
                "detectedActivity=" + detectedActivity +
                ", timestamp=" + timestamp +
                '}';
    }
}
