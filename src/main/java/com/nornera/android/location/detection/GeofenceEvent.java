/*
 * Carries one geofence transition as a bus event: the transition type, the fix that caused it,
 * whether that location was flagged as mocked, and the stored geofences involved. The nested
 * builder collects the values, and the private constructor copies them field by field into the
 * event. Only the transition type has a getter, while equality, hashing and the text form cover
 * all four values.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

import java.util.Collection;
import java.util.HashSet;

public class GeofenceEvent implements BusEvent {

  /**
   * Fluent builder: every setter returns this, so calls can be chained before build.
   */
  public static class GeofenceEventBuilder {

    private int transitionType;

    private GpsFix triggeringFix;

    private Collection<SdkGeofence> triggeringGeofences;

    private boolean mockedLocation;

    /**
     * Starts with an empty set, so an event built without setTriggeringGeofences still has a
     * non-null, empty collection.
     */
    public GeofenceEventBuilder() {
      this.triggeringGeofences = new HashSet<>();
    }

    public GeofenceEventBuilder setTransitionType(int transitionType) {
      this.transitionType = transitionType;
      return this;
    }

    public GeofenceEventBuilder setTriggeringFix(GpsFix triggeringFix) {
      this.triggeringFix = triggeringFix;
      return this;
    }

    /**
     * Replaces the default set with the caller's collection reference, which may be null; equals
     * and hashCode both handle a null collection.
     */
    public GeofenceEventBuilder setTriggeringGeofences(Collection<SdkGeofence> triggeringGeofences) {
      this.triggeringGeofences = triggeringGeofences;
      return this;
    }

    public GeofenceEventBuilder setMockedLocation(boolean mockedLocation) {
      this.mockedLocation = mockedLocation;
      return this;
    }

    public GeofenceEvent build() {
      return new GeofenceEvent(this);
    }
  }

  /**
   * Stores the builder's collection reference itself, so later changes to that collection show
   * through the event.
   */
  private GeofenceEvent(GeofenceEventBuilder builder) {
    this.transitionType = builder.transitionType;
    this.triggeringFix = builder.triggeringFix;
    this.triggeringGeofences = builder.triggeringGeofences;
    this.mockedLocation = builder.mockedLocation;
  }

  public int getTransitionType() {
    return transitionType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) { return true; }
    if (o == null || getClass() != o.getClass()) { return false; }

    GeofenceEvent that = (GeofenceEvent) o;

    if (transitionType != that.transitionType) { return false; }
    if (mockedLocation != that.mockedLocation) { return false; }
    if (triggeringFix != null ? !triggeringFix.equals(that.triggeringFix) : that.triggeringFix != null) {
      return false;
    }
    return triggeringGeofences != null ?
      triggeringGeofences.equals(that.triggeringGeofences) :
      that.triggeringGeofences == null;
  }

  /**
   * Folds the same four fields that equals compares, using multiplier 31, so equal events hash
   * alike. Example: transition type 2 with a null fix, false mock flag and null collection gives
   * 2*31*31*31 = 59582.
   */
  @Override
  public int hashCode() {
    int result = transitionType;
    result = 31 * result + (triggeringFix != null ? triggeringFix.hashCode() : 0);
    result = 31 * result + (mockedLocation ? 1 : 0);
    result = 31 * result + (triggeringGeofences != null ? triggeringGeofences.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "GeofencingEventWrapper{"
      + "transitionType=" + transitionType
      + ", triggeringGpsFix=" + triggeringFix
      + ", mockedLocation=" + mockedLocation
      + ", triggeringGeofences=" + triggeringGeofences
      + '}';
  }

  private int transitionType;

  private GpsFix triggeringFix;

  private boolean mockedLocation;

  private Collection<SdkGeofence> triggeringGeofences;
}
