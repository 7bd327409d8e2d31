/*
 * Holds one Wi-Fi scan: the network results, the scan time, and whether the device supports the 5
 * GHz band. Instances come from Builder.build, which runs Validator checks on the results and
 * timestamp before the private constructor copies the values. toBuilder starts a new builder from
 * an existing scan for modified copies. The collection reference is stored as given, so a scan and
 * any builder or copy made from it share the same collection.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.util.Validator;

import java.util.Collection;
import java.util.Collections;

public class WifiScan {

  private Collection<NetworkScanResult> networkScanResults;

  private long timestamp;

  /**
   * Boolean, so null is a distinct value that equals and hashCode handle separately from true and
   * false.
   */
  private Boolean fiveGHzBandSupported;

  public Builder toBuilder() {
    return new Builder()
        .setFiveGHzBandSupported(fiveGHzBandSupported)
        .setNetworkScanResults(networkScanResults)
        .setTimestamp(timestamp);
  }

  private WifiScan(Builder builder) {
    // A null collection becomes an immutable empty list, which lets equals and hashCode call
    // methods on it without null checks.
    networkScanResults = builder.networkScanResults != null
        ? builder.networkScanResults
        : Collections.<NetworkScanResult>emptyList();
    timestamp = builder.timestamp;
    fiveGHzBandSupported = builder.fiveGHzBandSupported;
  }

  /*** ACCESSORS AND UTILITY METHODS ***/
  /**
   * @return the collection AP scan object
   */
  public Collection<NetworkScanResult> getNetworkScanResults() {
    return networkScanResults;
  }

  public long getTimestamp() {
    return timestamp;
  }

  /**
   * @return the 5Ghz capabilities of the device
   */
  public Boolean getFiveGHzBandSupported() {
    return fiveGHzBandSupported;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WifiScan that = (WifiScan) o;

    if (timestamp != that.timestamp) return false;
    // Relies on the collection's own equals: two Lists compare element by element in order, while
    // a List and a Set never match even when they hold the same elements.
    if (!networkScanResults.equals(that.networkScanResults)) return false;
    return fiveGHzBandSupported != null ? fiveGHzBandSupported.equals(that.fiveGHzBandSupported)
        : that.fiveGHzBandSupported == null;

  }

  @Override
  public int hashCode() {
    int result = networkScanResults.hashCode();
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    result = 31 * result + (fiveGHzBandSupported != null ? fiveGHzBandSupported.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "WifiScan{" +
        "networkScanResults=" + networkScanResults +
        ", timestamp=" + timestamp +
        ", fiveGHzBandSupported=" + fiveGHzBandSupported +
        '}';
  }

  /*** BUILDER ***/
  public static class Builder {

    private Collection<NetworkScanResult> networkScanResults;
    private long timestamp;
    private Boolean fiveGHzBandSupported;

    public Builder() {
    }

    public WifiScan build() {
      // Checks the results and the timestamp through Validator, with these labels, before anything
      // is stored.
      Validator.notNull(this.networkScanResults, "Access Point Measures");
      Validator.isPositive(this.timestamp, "Timestamp");
      return new WifiScan(this);
    }

    public Builder setNetworkScanResults(Collection<NetworkScanResult> networkScanResults) {
      this.networkScanResults = networkScanResults;
      return this;
    }

    public Builder setTimestamp(long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public Builder setFiveGHzBandSupported(Boolean fiveGHzBandSupported) {
      this.fiveGHzBandSupported = fiveGHzBandSupported;
      return this;
    }
  }
}
