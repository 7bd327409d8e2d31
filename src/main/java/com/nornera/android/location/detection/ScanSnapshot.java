package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

import java.util.Collection;

/**
 * Holds a scan event composed of a list of scan results and
 * the timestamp when it happened.
 */
public class ScanSnapshot implements BusEvent
{
    private Collection<BluetoothScanResult> scanResults;
    private long timestamp;

    /**
     * Stores the collection and timestamp as given, without copying.
     */
    public ScanSnapshot(Collection<BluetoothScanResult> scanResults, long timestamp)
    {
        this.scanResults = scanResults;
        this.timestamp = timestamp;
    }

    public Collection<BluetoothScanResult> getScanResults()
    {
        return scanResults;
    }

    public long getTimestamp()
    {
        return timestamp;
    }



}
