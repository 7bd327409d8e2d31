package com.nornera.android.location.detection;

import android.net.wifi.WifiInfo;

import java.util.Locale;

/**
 * The Wi-Fi network the device is connected to, read once from the platform WifiInfo.
 */
public class WifiConnectionInfo
{
    private final String bssid;
    private final String ssid;
    private final int level;
    private final int frequency;
    private final int linkSpeed;

    public WifiConnectionInfo(WifiInfo wifiInfo)
    {
        // The platform quotes the SSID; the BSSID is kept lower case like the scan results.
        String rawSsid = wifiInfo.getSSID();
        this.ssid = rawSsid != null && rawSsid.length() > 1 && rawSsid.startsWith("\"") && rawSsid.endsWith("\"")
                ? rawSsid.substring(1, rawSsid.length() - 1) : rawSsid;
        this.bssid = wifiInfo.getBSSID() == null ? null : wifiInfo.getBSSID().toLowerCase(Locale.US);
        this.level = wifiInfo.getRssi();
        this.frequency = wifiInfo.getFrequency();
        this.linkSpeed = wifiInfo.getLinkSpeed();
    }

    public String getBssid()
    {
        return bssid;
    }

    public String getSsid()
    {
        return ssid;
    }

    public int getLevel()
    {
        return level;
    }

    public int getFrequency()
    {
        return frequency;
    }

    public int getLinkSpeed()
    {
        return linkSpeed;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WifiConnectionInfo that = (WifiConnectionInfo) o;

        if (level != that.level || frequency != that.frequency || linkSpeed != that.linkSpeed) return false;
        if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null) return false;
        return ssid != null ? ssid.equals(that.ssid) : that.ssid == null;
    }

    @Override
    public int hashCode()
    {
        int result = bssid != null ? bssid.hashCode() : 0;
        result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + frequency;
        result = 31 * result + linkSpeed;
        return result;
    }

    @Override
    public String toString()
    {
        return "WifiConnectionInfo{" +
                "bssid='" + bssid + '\'' +
                ", ssid='" + ssid + '\'' +
                ", level=" + level +
                ", frequency=" + frequency +
                ", linkSpeed=" + linkSpeed +
                '}';
    }
}
