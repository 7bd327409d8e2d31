package com.nornera.android.location.detection;

import java.util.ArrayList;
import java.util.Collection;

import com.nornera.android.core.log.Logger;

public class ScanFilter
{

  private static final String TAG = Logger.getTag(ScanFilter.class);

  /**
   * Minimum signal level
   */
  private int minSignal;
  /**
   * Auxiliar validator
   */
  private MacAddressValidator macValidator;


  /**
   * Main constructor
   *
   * @param minSignal the minimum signal
   * @param variety the minimum variety of mac octets
   */
  public ScanFilter(
      int minSignal,
      int variety
  )
  {
    this.minSignal = minSignal;
    // initializes the validator
    macValidator = new MacAddressValidator(variety);
  }


  /**
   * Filters illegitimate networks based on transmission properties: - Has a name - Has a high
   * variety bssid - Is Connected to the access point or has a powerful signal
   *
   * @param scans the collection of wifi scans to be filtered
   * @return the scans that passed the filter
   */
  public Collection<NetworkScanResult> filterScans(
      Collection<NetworkScanResult> scans
  )
  {
    // Works on a copy, so the caller's collection is left unchanged; removeAll uses equals, so
    // equal duplicates of a removed scan are dropped too.
    Collection<NetworkScanResult> filteredScans = new ArrayList<NetworkScanResult>(scans);
    Collection<NetworkScanResult> networksToRemove = new ArrayList<>();
    for (NetworkScanResult scan : scans)
    {
      if (isInvalid(scan))
      {
        networksToRemove.add(scan);
      }
    }
    filteredScans.removeAll(networksToRemove);
    return filteredScans;
  }


  private boolean hasName(NetworkScanResult scanResult)
  {
    return scanResult.getSsid() != null;
  }

  private boolean hasValidMac(NetworkScanResult scanResult)
  {
    return scanResult.getBssid() != null &&
        macValidator.hasEnoughVariety(scanResult.getBssid());
  }

  /**
   * A connected network passes even when its signal is below the minimum.
   */
  private boolean isStrongOrConnected(NetworkScanResult scanResult)
  {
    return scanResult.isConnected() ||
        scanResult.getLevel() >= minSignal;
  }

  private boolean isInvalid(NetworkScanResult scanResult)
  {
    return !hasName(scanResult) ||
        !hasValidMac(scanResult) ||
        !isStrongOrConnected(scanResult);
  }

}
