/*
 * Package-private converter that copies one NetworkScanResult's fields when constructed and turns
 * them into a map with short keys. WifiScanEventPayload builds one of these per access point.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class WifiAccessPointPayload
{

    private String ssid;
    private String bssid;
    /**
     * Every field is a boxed type and goes through putIfNotNull in toMap, unlike the other
     * payloads, which always put their primitive fields.
     */
    private Integer level;
    private Integer frequency;
    private Long apTimestamp;
    private Boolean connected;
    private Boolean auth;
    private String venueName;
    private String channelWidth;
    private Boolean rttResponder;

    /**
     * Each getter is called once here; toMap reads only these copies.
     */
    WifiAccessPointPayload(NetworkScanResult networkScanResult)
    {
        ssid = networkScanResult.getSsid();
        bssid = networkScanResult.getBssid();
        level = networkScanResult.getLevel();
        frequency = networkScanResult.getFrequency();
        apTimestamp = networkScanResult.getTimestamp();
        connected = networkScanResult.isConnected();
        auth = networkScanResult.isAuthenticationEnabled();
        venueName = networkScanResult.getVenueName();
        channelWidth = networkScanResult.getChannelWidth();
        rttResponder = networkScanResult.getWifiRttResponder();
    }

    Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<>();

        MapUtils.putIfNotNull(map, "ssid", ssid);
        MapUtils.putIfNotNull(map, "bssid", bssid);
        MapUtils.putIfNotNull(map, "level", level);
        MapUtils.putIfNotNull(map, "frequency", frequency);
        // Some keys are abbreviated (ap_ts, con, auth) while others are spelled out. The map
        // carries these exact strings, so renaming a key changes the output format.
        MapUtils.putIfNotNull(map, "ap_ts", apTimestamp);
        MapUtils.putIfNotNull(map, "con", connected);
        MapUtils.putIfNotNull(map, "auth", auth);
        MapUtils.putIfNotNull(map, "venue_name", venueName);
        MapUtils.putIfNotNull(map, "channel_width", channelWidth);
        MapUtils.putIfNotNull(map, "wifi_rtt_responder", rttResponder);

        return map;
    }
}
