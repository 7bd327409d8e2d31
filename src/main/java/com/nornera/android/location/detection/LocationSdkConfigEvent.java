/*
 * Wraps a LocationSdkConfig so it can be posted as a BusEvent, with value equality based on that
 * config.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class LocationSdkConfigEvent
    implements BusEvent {

  LocationSdkConfig config;

  public LocationSdkConfigEvent(LocationSdkConfig config) {
    this.config = config;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    LocationSdkConfigEvent that = (LocationSdkConfigEvent) o;

    // Events of the same class compare equal when their configs are equal or both null, and
    // hashCode uses the same config, so equal events hash alike.
    return config != null ? config.equals(that.config) : that.config == null;
  }

  @Override
  public int hashCode() {
    return config != null ? config.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "LocationSdkConfigEvent{" +
        "locationSdkConfig=" + config +
        '}';
  }
}
