package com.nornera.android.core.private_;

/**
 * Wall-clock and elapsed time for the SDK, the wall clock corrected by the server's time.
 */
public interface TimeSource
{
    long getCurrentTimeMillis();

    long getElapsedRealtime();

    String getTimeZoneId();

    /**
     * True when more than interval passed since the elapsed-realtime timestamp, or when the
     * timestamp is ahead of now, as after a reboot.
     */
    boolean isOlderThan(long elapsedTimestamp, long interval);

    /**
     * Records the server's time, received now; null is ignored.
     */
    void setServerTime(Long serverTimestamp);
}
