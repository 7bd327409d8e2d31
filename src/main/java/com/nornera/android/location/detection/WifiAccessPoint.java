/*
 * Holds one Wi-Fi scan entry as a JSON model: BSSID, SSID, signal level, frequency, connection and
 * authentication flags, plus an optional timestamp, venue, channel width and RTT-responder flag.
 * It converts to and from NetworkScanResult field by field, and WifiAccessPointJson handles the
 * JSON.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import org.json.JSONObject;

public class WifiAccessPoint implements JsonModel
{
    String bssid;
    String ssid;
    /**
     * level and frequency are primitives, so an entry parsed without those keys carries 0 for
     * each.
     */
    int level;
    int frequency;
    boolean connected;
    boolean authenticated;

    /**
     * The optional entries are boxed, so a missing value stays null here and is left out of the
     * JSON.
     */
    Long apTimestamp;

    String venueName;

    String channelWidth;

    Boolean rttResponder;

    public WifiAccessPoint()
    {
    }

    public NetworkScanResult toModel()
    {
        return new NetworkScanResult.Builder()
                .setBssid(bssid)
                .setSsid(ssid)
                .setLevel(level)
                .setFrequency(frequency)
                .setConnected(connected)
                .setAuthenticationEnabled(authenticated)
                .setTimestamp(apTimestamp)
                .setVenueName(venueName)
                .setChannelWidth(channelWidth)
                .setWifiRttResponder(rttResponder)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject)
    {
        WifiAccessPointJson.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return WifiAccessPointJson.toJson(this);
    }

    public WifiAccessPoint(NetworkScanResult networkScanResult)
    {
        this.bssid = networkScanResult.getBssid();
        this.ssid = networkScanResult.getSsid();
        this.level = networkScanResult.getLevel();
        this.frequency = networkScanResult.getFrequency();
        this.connected = networkScanResult.isConnected();
        this.authenticated = networkScanResult.isAuthenticationEnabled();
        this.apTimestamp = networkScanResult.getTimestamp();
        this.venueName = networkScanResult.getVenueName();
        this.channelWidth = networkScanResult.getChannelWidth();
        this.rttResponder = networkScanResult.getWifiRttResponder();
    }
}
