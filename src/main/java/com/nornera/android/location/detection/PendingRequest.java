package com.nornera.android.location.detection;

/**
 * A location request waiting for a visit: its callback, the accepted range in ms and the time it
 * was made.
 */
public class PendingRequest
{
    private final LocationCallback callback;

    private final long range;

    private final long timestamp;

    public PendingRequest(LocationCallback callback, long range, long timestamp)
    {
        this.callback = callback;
        this.range = range;
        this.timestamp = timestamp;
    }

    public LocationCallback getCallback()
    {
        return callback;
    }

    public long getRange()
    {
        return range;
    }

    public long getTimestamp()
    {
        return timestamp;
    }
}
