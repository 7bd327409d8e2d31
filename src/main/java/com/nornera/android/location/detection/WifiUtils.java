/*
 * Works over Wi-Fi scan results. findConnectedNetwork builds a WifiKey from the BSSID and SSID of
 * the first connected result, or returns null. hasKeywordMatch reports whether any SSID contains
 * any keyword.
 */
package com.nornera.android.location.detection;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Utility class that handles keyword validation and wifi scan
 */
public class WifiUtils
{
  public static WifiKey findConnectedNetwork(Collection<NetworkScanResult> filtered)
  {
    for (NetworkScanResult network : filtered)
    {
      if (network.isConnected())
      {
        return new WifiKey(network.getBssid(), network.getSsid());
      }
    }

    return null;
  }

  public static boolean hasKeywordMatch(Collection<NetworkScanResult> scanResults, List<String> keywords)
  {
    for (NetworkScanResult scanResult : scanResults)
    {
      String wifiName = scanResult.getSsid();
      // Results with a null SSID are skipped rather than matched.
      if (wifiName != null
          && containsKeyword(wifiName, keywords))
      {
        return true;
      }
    }

    return false;
  }

  private static boolean containsKeyword(final String wifiName, List<String> keywords)
  {
    for (String keyword : keywords)
    {
      // Both sides are lower-cased with the default locale, so an SSID "Home_Net" matches the
      // keyword "NET".
      boolean match = wifiName.toLowerCase(Locale.getDefault())
          .contains(keyword.toLowerCase(Locale.getDefault()));

      if (match)
      {
        return true;
      }
    }

    return false;
  }
}
