/*
 * Holds the outcome of one Wi-Fi scan: the networks to report, the time they stand for, the
 * connected network and whether the 5 GHz band is supported. Instances come only from
 * WifiScanEventBuilder, whose build() runs Validator.notNull on the results and
 * Validator.isPositive on the timestamp before calling the private constructor. WifiScanComponent
 * caches these events and dispatches them to listeners.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.core.util.Validator;

import java.util.Collection;

/**
 * Information about a WiFi Scan event.
 */
public class WifiScanEvent implements BusEvent
{

    private Collection<NetworkScanResult> scanResults;
    private long timestamp;
    private WifiConnectionInfo connectedInfo;
    /**
     * Boxed, so it may be null; equals and hashCode both handle that case.
     */
    private Boolean fiveGHzBandSupported;

    public Collection<NetworkScanResult> getScanResults()
    {
        return scanResults;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public WifiConnectionInfo getConnectedInfo()
    {
        return connectedInfo;
    }

    public Boolean getFiveGHzBandSupported()
    {
        return fiveGHzBandSupported;
    }

    @Override public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WifiScanEvent that = (WifiScanEvent) o;

        if (timestamp != that.timestamp) return false;
        // scanResults is compared directly, with no null branch like the other fields have;
        // build() passes it to Validator.notNull first.
        if (!scanResults.equals(that.scanResults)) return false;
        if (connectedInfo != null ? !connectedInfo.equals(that.connectedInfo) : that.connectedInfo != null)
            return false;
        return fiveGHzBandSupported != null ?
                fiveGHzBandSupported.equals(that.fiveGHzBandSupported) :
                that.fiveGHzBandSupported == null;

    }

    @Override public int hashCode()
    {
        int result = scanResults.hashCode();
        // Folds the long timestamp into 32 bits by XOR of its halves. For example, 2^32 + 5 gives
        // 1 XOR 5 = 4.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (connectedInfo != null ? connectedInfo.hashCode() : 0);
        result = 31 * result + (fiveGHzBandSupported != null ? fiveGHzBandSupported.hashCode() : 0);
        return result;
    }

    @Override public String toString()
    {
        return "WifiScanEvent{" +
                "scanResults=" + scanResults +
                ", timestamp=" + timestamp +
                ", connectedInfo=" + connectedInfo +
                ", fiveGHzBandSupported=" + fiveGHzBandSupported +
                '}';
    }

    /**
     * Copies the builder's references, so the event shares the collection that was passed to
     * setScanResults.
     */
    private WifiScanEvent(WifiScanEventBuilder builder)
    {
        scanResults = builder.scanResults;
        timestamp = builder.timestamp;
        connectedInfo = builder.connectedInfo;
        fiveGHzBandSupported = builder.fiveGHzBandSupported;
    }

    public static class WifiScanEventBuilder
    {
        private Collection<NetworkScanResult> scanResults;
        /**
         * Starts at 0, so build() checks 0 unless setTimestamp was called.
         */
        private long timestamp;
        private WifiConnectionInfo connectedInfo;
        private Boolean fiveGHzBandSupported;

        public WifiScanEventBuilder()
        {
        }

        public WifiScanEventBuilder setScanResults(Collection<NetworkScanResult> scanResults)
        {
            this.scanResults = scanResults;
            return this;
        }

        public WifiScanEventBuilder setTimestamp(long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        public WifiScanEventBuilder setConnectedInfo(WifiConnectionInfo connectedInfo)
        {
            this.connectedInfo = connectedInfo;
            return this;
        }

        public WifiScanEventBuilder setFiveGHzBandSupported(Boolean fiveGHzBandSupported)
        {
            this.fiveGHzBandSupported = fiveGHzBandSupported;
            return this;
        }

        public WifiScanEvent build()
        {
            // Both checks run before the constructor; a builder left at its defaults has null
            // results and a timestamp of 0.
            Validator.notNull(scanResults, "Scan Results");
            Validator.isPositive(timestamp, "Timestamp");
            return new WifiScanEvent(this);
        }


    }
}
