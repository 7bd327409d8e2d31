/*
 * Copies the fields of one Bluetooth scan result when constructed, and later flattens them into a
 * map of string keys to serializable values, the form that ScanResultsPayload collects into its
 * list.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Payload for Bluetooth Scan Results.
 */
public class BeaconPayload
{

    private String address;
    private int rssi;
    private String name;
    private String uuid;
    private Integer major;
    private Integer minor;

    BeaconPayload(BluetoothScanResult res)
    {
        address = res.getAddress();
        rssi = res.getRssi();
        name = res.getName();
        uuid = res.getUuid();
        major = res.getMajor();
        minor = res.getMinor();
    }

    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<>();

        MapUtils.putIfNotNull(map, "address", address);
        // rssi is a primitive int, so it is always put, autoboxed to Integer; the other fields are
        // nullable and go through putIfNotNull.
        map.put("rssi", rssi);
        MapUtils.putIfNotNull(map, "name", name);
        MapUtils.putIfNotNull(map, "uuid", uuid);
        MapUtils.putIfNotNull(map, "major", major);
        MapUtils.putIfNotNull(map, "minor", minor);

        return map;
    }
}
