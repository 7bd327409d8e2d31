/*
 * Bus event holding the mobile network info gathered by one scan, together with its timestamp. The
 * collection reference is stored as given, so equality and hashing follow that collection's own
 * rules.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

import java.util.Collection;

public class MobileNetworkScanEvent implements BusEvent
{
    private Collection<MobileNetworkInfo> mobileNetworkInfo;
    private long timestamp;

    public MobileNetworkScanEvent(Collection<MobileNetworkInfo> info, long timestamp)
    {
        this.mobileNetworkInfo = info;
        this.timestamp = timestamp;
    }

    public Collection<MobileNetworkInfo> getMobileNetworkInfo()
    {
        return mobileNetworkInfo;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    @Override public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MobileNetworkScanEvent that = (MobileNetworkScanEvent) o;

        if (timestamp != that.timestamp) return false;
        return mobileNetworkInfo != null ? mobileNetworkInfo.equals(that.mobileNetworkInfo) : that.mobileNetworkInfo == null;

    }

    @Override public int hashCode()
    {
        int result = mobileNetworkInfo != null ? mobileNetworkInfo.hashCode() : 0;
        // Folds the 64-bit timestamp into an int by XOR of its high and low halves, as
        // Long.hashCode does. For a timestamp of 1 this term is 1.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override public String toString()
    {
        return "MobileNetworkScanEvent{" +
                "mobileNetworkInfo=" + mobileNetworkInfo +
                ", timestamp=" + timestamp +
                '}';
    }
}
