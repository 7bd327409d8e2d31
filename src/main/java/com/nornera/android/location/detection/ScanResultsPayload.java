/*
 * Turns a ScanSnapshot's Bluetooth results into a map with a single key, whose value is a list of
 * per-beacon maps built by BeaconPayload.
 */
package com.nornera.android.location.detection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Payload for Scan Results.
 */
public class ScanResultsPayload
{

    private Collection<BluetoothScanResult> scanResults;

    public ScanResultsPayload(ScanSnapshot snapshot)
    {
        scanResults = snapshot.getScanResults();
    }

    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<>();

        ArrayList l = new ArrayList(scanResults.size());
        // Null entries are skipped, so the list can be shorter than the snapshot's collection.
        for (BluetoothScanResult sr : scanResults)
            if (sr != null)
                l.add(new BeaconPayload(sr).toMap());

        map.put("scan_results", l);
        return map;
    }
}
