/*
 * Copies a WifiConnectionInfo's values into its own fields when constructed, so toMap later reads
 * those copies rather than the connection object.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Payload for Connected Wifi.
 */
public class ConnectedWifiPayload
{

    private String bssid;
    private String ssid;
    private int level;
    private int frequency;
    private int linkSpeed;

    public ConnectedWifiPayload(WifiConnectionInfo connectionInfo)
    {
        this.bssid = connectionInfo.getBssid();
        this.ssid = connectionInfo.getSsid();
        this.level = connectionInfo.getLevel();
        this.frequency = connectionInfo.getFrequency();
        this.linkSpeed = connectionInfo.getLinkSpeed();
    }

    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<>();

        MapUtils.putIfNotNull(map, "bssid", bssid);
        MapUtils.putIfNotNull(map, "ssid", ssid);
        // level, frequency and link speed are primitive ints, so they are always put, even when
        // zero. Only the two strings go through putIfNotNull, and the link speed key is written in
        // snake case.
        map.put("level", level);
        map.put("frequency", frequency);
        map.put("link_speed", linkSpeed);

        return map;
    }

}
