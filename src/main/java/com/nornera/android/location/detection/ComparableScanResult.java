package com.nornera.android.location.detection;

import android.net.wifi.ScanResult;

/**
 * The fields of a Wi-Fi scan result that tell two scans apart: the same access point seen again
 * with the same level at the same time is the same result.
 */
public class ComparableScanResult
{
    private final String bssid;
    private final String ssid;
    private final int level;
    private final int frequency;
    private final long timestamp;

    private ComparableScanResult(String bssid, String ssid, int level, int frequency, long timestamp)
    {
        this.bssid = bssid;
        this.ssid = ssid;
        this.level = level;
        this.frequency = frequency;
        this.timestamp = timestamp;
    }

    public static ComparableScanResult fromScanResult(ScanResult scanResult)
    {
        return new ComparableScanResult(scanResult.BSSID, scanResult.SSID, scanResult.level,
                scanResult.frequency, scanResult.timestamp);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ComparableScanResult that = (ComparableScanResult) o;

        if (level != that.level || frequency != that.frequency || timestamp != that.timestamp) return false;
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
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }
}
