/*
 * Holds one geofence's stored settings: id, center, radius, expiry, transition settings and
 * delays. A mutable builder with public nullable fields collects the values. build hands the
 * builder to a private constructor that copies each value into a final field, so a built
 * SdkGeofence cannot change afterwards. Equality and hashing compare all ten values null-safely.
 */
package com.nornera.android.location.detection;

public class SdkGeofence {

  /**
   * Entry point for the builder; GeofenceStore.readGeofences uses it once for each cursor row.
   */
  public static GeofenceBuilder newBuilder() {
    return new GeofenceBuilder();
  }

  /**
   * Every field starts as null and stays null unless it is assigned, and the matching getter then
   * returns null too.
   */
  public static class GeofenceBuilder {

    /**
     * Fields are public, so code can assign them directly instead of using the setters; build
     * reads whatever they hold at that moment.
     */
    public String id;

    public Double latitude;

    public Double longitude;

    public Double radius;

    public Long expirationDate;

    public Integer triggeringTransitionTypes;

    public Integer initialTriggerTransitions;

    public Integer monitoredTransitions;

    public Integer loiteringDelay;

    public Integer responsivenessDelay;

    /**
     * Copies the builder's current values. Later changes to the builder do not affect a SdkGeofence
     * that has already been built.
     */
    public SdkGeofence build() {
      return new SdkGeofence(this);
    }

    /**
     * Each setter stores its value, null included, and returns the builder for chaining.
     */
    public GeofenceBuilder setId(String id) {
      this.id = id;
      return this;
    }

    public GeofenceBuilder setLatitude(Double latitude) {
      this.latitude = latitude;
      return this;
    }

    public GeofenceBuilder setLongitude(Double longitude) {
      this.longitude = longitude;
      return this;
    }

    public GeofenceBuilder setRadius(Double radius) {
      this.radius = radius;
      return this;
    }

    public GeofenceBuilder setExpirationDate(Long expirationDate) {
      this.expirationDate = expirationDate;
      return this;
    }

    public GeofenceBuilder setTriggeringTransitionTypes(Integer triggeringTransitionTypes) {
      this.triggeringTransitionTypes = triggeringTransitionTypes;
      return this;
    }

    public GeofenceBuilder setInitialTriggerTransitions(Integer initialTriggerTransitions) {
      this.initialTriggerTransitions = initialTriggerTransitions;
      return this;
    }

    public GeofenceBuilder setMonitoredTransitions(Integer monitoredTransitions) {
      this.monitoredTransitions = monitoredTransitions;
      return this;
    }

    public GeofenceBuilder setLoiteringDelay(Integer loiteringDelay) {
      this.loiteringDelay = loiteringDelay;
      return this;
    }

    public GeofenceBuilder setResponsivenessDelay(Integer responsivenessDelay) {
      this.responsivenessDelay = responsivenessDelay;
      return this;
    }
  }

  private final String id;

  private final Double latitude;

  private final Double longitude;

  private final Double radius;

  private final Long expirationDate;

  private final Integer triggeringTransitionTypes;

  private final Integer initialTriggerTransitions;

  private final Integer monitoredTransitions;

  private final Integer loiteringDelay;

  private final Integer responsivenessDelay;

  /**
   * Private, so instances come only from GeofenceBuilder.build.
   */
  private SdkGeofence(GeofenceBuilder builder) {

    this.id = builder.id;
    this.latitude = builder.latitude;
    this.longitude = builder.longitude;
    this.radius = builder.radius;
    this.expirationDate = builder.expirationDate;
    this.triggeringTransitionTypes = builder.triggeringTransitionTypes;
    this.initialTriggerTransitions = builder.initialTriggerTransitions;
    this.monitoredTransitions = builder.monitoredTransitions;
    this.loiteringDelay = builder.loiteringDelay;
    this.responsivenessDelay = builder.responsivenessDelay;
  }

  public String getId() {
    return id;
  }

  public Double getLatitude() {
    return latitude;
  }

  public Double getLongitude() {
    return longitude;
  }

  public Double getRadius() {
    return radius;
  }

  public Long getExpirationDate() {
    return expirationDate;
  }

  public Integer getTriggeringTransitionTypes() {
    return triggeringTransitionTypes;
  }

  public Integer getInitialTriggerTransitions() {
    return initialTriggerTransitions;
  }

  public Integer getLoiteringDelay() {
    return loiteringDelay;
  }

  public Integer getResponsivenessDelay() {
    return responsivenessDelay;
  }

  /**
   * Prints every field, null ones included.
   */
  @Override
  public String toString() {
    return "InLocoGeofence{"
      + "id='" + id + '\''
      + ", latitude=" + latitude
      + ", longitude=" + longitude
      + ", radius=" + radius
      + ", expirationDate=" + expirationDate
      + ", triggeringTransitionTypes=" + triggeringTransitionTypes
      + ", initialTriggerTransitions=" + initialTriggerTransitions
      + ", monitoredTransitions=" + monitoredTransitions
      + ", loiteringDelay=" + loiteringDelay
      + ", responsivenessDelay=" + responsivenessDelay
      + '}';
  }

  /**
   * Compares all ten fields, monitoredTransitions included, with null-safe equals, where two nulls
   * match. Double.equals treats NaN as equal to NaN but 0.0 and -0.0 as different, so coordinates
   * compare by exact value.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) { return true; }
    if (o == null || getClass() != o.getClass()) { return false; }

    SdkGeofence that = (SdkGeofence) o;

    if (id != null ? !id.equals(that.id) : that.id != null) { return false; }
    if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null) {
      return false;
    }
    if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null) {
      return false;
    }
    if (radius != null ? !radius.equals(that.radius) : that.radius != null) { return false; }
    if (expirationDate != null ? !expirationDate.equals(that.expirationDate) : that.expirationDate != null) {
      return false;
    }
    if (triggeringTransitionTypes != null ?
      !triggeringTransitionTypes.equals(that.triggeringTransitionTypes) :
      that.triggeringTransitionTypes != null) {
      return false;
    }
    if (initialTriggerTransitions != null ?
      !initialTriggerTransitions.equals(that.initialTriggerTransitions) :
      that.initialTriggerTransitions != null) {
      return false;
    }
    if (monitoredTransitions != null ?
      !monitoredTransitions.equals(that.monitoredTransitions) :
      that.monitoredTransitions != null) {
      return false;
    }
    if (loiteringDelay != null ? !loiteringDelay.equals(that.loiteringDelay) : that.loiteringDelay != null) {
      return false;
    }
    return responsivenessDelay != null ?
      responsivenessDelay.equals(that.responsivenessDelay) :
      that.responsivenessDelay == null;
  }

  /**
   * Folds the same ten fields as equals with multiplier 31, so equal geofences hash alike, and int
   * overflow simply wraps. Example: with only id set to "a", whose hash is 97, the result is 97
   * multiplied by 31 nine times.
   */
  @Override
  public int hashCode() {
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
    result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
    result = 31 * result + (radius != null ? radius.hashCode() : 0);
    result = 31 * result + (expirationDate != null ? expirationDate.hashCode() : 0);
    result = 31 * result + (triggeringTransitionTypes != null ? triggeringTransitionTypes.hashCode() : 0);
    result = 31 * result + (initialTriggerTransitions != null ? initialTriggerTransitions.hashCode() : 0);
    result = 31 * result + (monitoredTransitions != null ? monitoredTransitions.hashCode() : 0);
    result = 31 * result + (loiteringDelay != null ? loiteringDelay.hashCode() : 0);
    result = 31 * result + (responsivenessDelay != null ? responsivenessDelay.hashCode() : 0);
    return result;
  }

  /**
   * Package-private, unlike the other getters; GeofenceStore.toContentValues reads it when writing
   * the monitored transitions column.
   */
  Integer getMonitoredTransitions() {
    return monitoredTransitions;
  }
}
