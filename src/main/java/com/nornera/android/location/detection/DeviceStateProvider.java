package com.nornera.android.location.detection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.List;

/**
 * Reads the Wi-Fi and Bluetooth radios. Every answer is false or null when the radio or its
 * permission is missing, so callers never see a platform exception.
 */
public class DeviceStateProvider
{
    private final Context context;

    private final LocationPermissions permissions;

    public DeviceStateProvider(Context context, LocationPermissions permissions)
    {
        this.context = context.getApplicationContext();
        this.permissions = permissions;
    }

    private WifiManager getWifiManager()
    {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiKnown()
    {
        WifiManager wifiManager = getWifiManager();
        return wifiManager != null && wifiManager.getWifiState() != WifiManager.WIFI_STATE_UNKNOWN;
    }

    public boolean isWifiEnabled()
    {
        WifiManager wifiManager = getWifiManager();
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * Whether Wi-Fi scans can run while Wi-Fi itself is off.
     */
    public boolean isBackgroundScanEnabled()
    {
        WifiManager wifiManager = getWifiManager();
        return wifiManager != null && wifiManager.isScanAlwaysAvailable();
    }

    public boolean isWifiScanEnabled()
    {
        return isWifiEnabled() || isBackgroundScanEnabled();
    }

    /**
     * Asks the platform for a new scan; false when scanning is off or the request is refused.
     * The results arrive with the scan-results broadcast.
     */
    @SuppressWarnings("deprecation")
    public boolean isScanAvailable()
    {
        WifiManager wifiManager = getWifiManager();
        return wifiManager != null && isWifiScanEnabled() && permissions.isChangeWifiStateAllowed()
                && wifiManager.startScan();
    }

    /**
     * Scan results are only readable with a location permission.
     */
    public boolean isScanResultsAvailable()
    {
        return isWifiScanEnabled() && (permissions.isFineLocationAllowed() || permissions.isCoarseLocationAllowed());
    }

    @SuppressLint("MissingPermission")
    public List<ScanResult> getScanResults()
    {
        WifiManager wifiManager = getWifiManager();
        try
        {
            return wifiManager != null ? wifiManager.getScanResults() : null;
        }
        catch (SecurityException e)
        {
            return null;
        }
    }

    /**
     * Null when the device is not connected to a Wi-Fi network.
     */
    public WifiConnectionInfo getConnectedInfo()
    {
        WifiManager wifiManager = getWifiManager();
        WifiInfo wifiInfo = wifiManager != null && wifiManager.isWifiEnabled() ? wifiManager.getConnectionInfo() : null;
        if (wifiInfo == null || wifiInfo.getNetworkId() == -1 || wifiInfo.getBSSID() == null)
        {
            return null;
        }
        return new WifiConnectionInfo(wifiInfo);
    }

    /**
     * Null before Android 5.0, where the answer is unknown.
     */
    public Boolean getFiveGHzBandSupported()
    {
        WifiManager wifiManager = getWifiManager();
        if (wifiManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            return null;
        }
        return wifiManager.is5GHzBandSupported();
    }

    @SuppressLint("MissingPermission")
    public boolean isBluetoothEnabled()
    {
        try
        {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        }
        catch (SecurityException e)
        {
            return false;
        }
    }
}
