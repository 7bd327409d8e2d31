/*
 * Converts a collection of access points and a timestamp into a map: ts holds the time, and aps
 * holds a list with one WifiAccessPointPayload map per non-null access point.
 */
package com.nornera.android.location.detection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Payload for WiFi Scan Event.
 */
public class WifiScanEventPayload
{

    private Collection<NetworkScanResult> accessPoints;
    private long timestamp;

    public WifiScanEventPayload(Collection<NetworkScanResult> accessPoints, long timestamp)
    {
        this.timestamp = timestamp;
        this.accessPoints = accessPoints;
    }

    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<>();

        // The list is sized to the collection, but skipped null entries make it shorter; for
        // example, three access points with one null give two maps.
        ArrayList l = new ArrayList(accessPoints.size());
        for (NetworkScanResult nsr : accessPoints)
            if (nsr != null)
                l.add(new WifiAccessPointPayload(nsr).toMap());

        map.put("ts", timestamp);
        map.put("aps", l);
        return map;
    }
}
