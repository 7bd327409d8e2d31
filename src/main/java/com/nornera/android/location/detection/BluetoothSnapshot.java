/*
 * Pairs a collection of MobileNetworkInfo entries with a timestamp and compares snapshots by
 * value, so two instances are equal only when the collections are equal and the timestamps match.
 */
package com.nornera.android.location.detection;

import java.util.Collection;

/**
 * Represents a mobile network scan
 */
public class BluetoothSnapshot
{

    private Collection<MobileNetworkInfo> mobileNetworkInfos;

    private long timestamp;

    public BluetoothSnapshot( Collection< MobileNetworkInfo > mobileNetworkInfos, long timestamp )
    {
        // The caller's collection reference is kept as is, so later changes to that collection
        // show through getMobileNetworkInfos and alter equals and hashCode.
        this.mobileNetworkInfos = mobileNetworkInfos;
        this.timestamp = timestamp;
    }

    public Collection< MobileNetworkInfo > getMobileNetworkInfos()
    {
        return this.mobileNetworkInfos;
    }

    public long getTimestamp()
    {
        return this.timestamp;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        BluetoothSnapshot that = ( BluetoothSnapshot ) o;

        if( timestamp != that.timestamp ) return false;
        // Whether element order matters follows the collection's own equals: a List compares
        // element order, a Set does not.
        return mobileNetworkInfos != null ? mobileNetworkInfos.equals( that.mobileNetworkInfos ) : that.mobileNetworkInfos == null;

    }

    @Override
    public int hashCode()
    {
        int result = mobileNetworkInfos != null ? mobileNetworkInfos.hashCode() : 0;
        result = 31 * result + ( int ) ( timestamp ^ ( timestamp >>> 32 ) );
        return result;
    }

    @Override
    public String toString()
    {
        return "MobileNetworkScan{" +
                "mobileNetworkInfo=" + mobileNetworkInfos +
                ", timestamp=" + timestamp +
                '}';
    }

}
