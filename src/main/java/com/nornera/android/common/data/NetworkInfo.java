/*
 * Immutable pair of a user-agent string and a Wi-Fi sleep policy setting, either of which may be
 * null, with value-based equality over both fields.
 */
package com.nornera.android.common.data;

public class NetworkInfo {

  private final String userAgent;
  private final String wifiPolicy;

  /**
   * Values are stored as given, without validation.
   */
  public NetworkInfo(String userAgent, String wifiPolicy) {
    this.userAgent = userAgent;
    this.wifiPolicy = wifiPolicy;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public String getWifiPolicy() {
    return wifiPolicy;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    NetworkInfo that = (NetworkInfo) o;

    if (userAgent != null ? !userAgent.equals(that.userAgent) : that.userAgent != null)
      return false;
    return wifiPolicy != null ? wifiPolicy.equals(that.wifiPolicy) : that.wifiPolicy == null;
  }

  @Override
  public int hashCode() {
    // Null fields contribute 0, consistent with equals, which treats two nulls as equal.
    int result = userAgent != null ? userAgent.hashCode() : 0;
    result = 31 * result + (wifiPolicy != null ? wifiPolicy.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "NetworkInfo{" +
        "userAgent='" + userAgent + '\'' +
        ", wifiPolicy='" + wifiPolicy + '\'' +
        '}';
  }
}
