/*
 * Remembers the last Wi-Fi scan as a list of ComparableScanResult keys so a later scan can be
 * tested for a repeat. WifiScanComponent calls matchesCache before updateCache.
 */
package com.nornera.android.location.detection;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class WifiScanCache
{
    private List<ComparableScanResult> cachedResults;

    private List<ComparableScanResult> toScanKeys(List<ScanResult> scanResults)
    {
        List<ComparableScanResult> keys = new ArrayList<>();
        for (ScanResult scanResult : scanResults)
        {
            keys.add(ComparableScanResult.fromScanResult(scanResult));
        }
        return keys;
    }

    public void updateCache(List<ScanResult> scanResults)
    {
        cachedResults = scanResults != null ? toScanKeys(scanResults) : null;
    }

    public boolean matchesCache(List<ScanResult> scanResults)
    {
        // If one side is null the scans differ; if both are null they match.
        if ((cachedResults == null && scanResults != null) || (scanResults == null && cachedResults != null))
        {
            return false;
        }

        if (cachedResults == null) return true;

        List<ComparableScanResult> keys = toScanKeys(scanResults);
        if (cachedResults.size() != keys.size()) return false;

        // The sizes are equal and every cached key appears in the new list, so order is ignored.
        // With duplicate keys, [A, A] still matches [A, B].
        for (ComparableScanResult key : cachedResults)
        {
            if (!keys.contains(key))
            {
                return false;
            }
        }
        return true;
    }
}
