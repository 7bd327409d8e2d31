/*
 * Event that carries one GooglePlayServicesInfo value, possibly null, and delegates equality and
 * hashing to it.
 */
package com.nornera.android.common.data;

public class DependenciesInfoEvent
  implements BusEvent {

  private GooglePlayServicesInfo googlePlayServicesInfo;

  public DependenciesInfoEvent(GooglePlayServicesInfo googlePlayServicesInfo) {
    this.googlePlayServicesInfo = googlePlayServicesInfo;
  }

  public GooglePlayServicesInfo getGooglePlayServicesInfo() {
    return googlePlayServicesInfo;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    DependenciesInfoEvent that = (DependenciesInfoEvent)o;

    // Two events are equal when both values are null or the non-null one's equals accepts the
    // other, so the result follows how GooglePlayServicesInfo defines equals.
    return googlePlayServicesInfo != null
               ? googlePlayServicesInfo.equals(that.googlePlayServicesInfo)
               : that.googlePlayServicesInfo == null;
  }

  @Override
  public int hashCode() {
    // A null value hashes to 0.
    return googlePlayServicesInfo != null ? googlePlayServicesInfo.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "DependenciesInfoEvent{" +
               "googlePlayServicesInfo=" + googlePlayServicesInfo +
               '}';
  }
}
