/*
 * Record of a detection event that is posted on the bus and ordered by time; only its fingerprint
 * can change after construction. The Builder collects optional values. The private constructor
 * fills gaps from ComponentLocator's time source and LocationServiceLocator's info provider, then
 * rebuilds the metadata so it mirrors the event type, id, trigger reason and app state. toBuilder
 * and the copy constructor carry every field across and share the same fingerprint and metadata
 * objects rather than copying them.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.BusEvent;

public class Visit implements BusEvent, Comparable {

  private EventContext fingerprint;

  private final String eventTimeZone;

  private final long eventTimestamp;

  private final String visitId;

  private final DetectionEventModel metadata;

  private final String eventType;

  private final Long irregularityBitmap;

  private final String triggerReason;

  private final String appState;

  /**
   * Copies references field by field without rebuilding metadata or reading the time source, so
   * the copy equals its source.
   */
  public Visit(Visit src) {
    fingerprint = src.getFingerprint();
    eventTimeZone = src.getEventTimeZone();
    eventTimestamp = src.getEventTimestamp();
    visitId = src.getVisitId();
    metadata = src.getMetadata();
    eventType = src.getEventType();
    irregularityBitmap = src.getIrregularityBitmap();
    triggerReason = src.getTriggerReason();
    appState = src.getAppState();
  }

  public Builder toBuilder() {
    return new Builder()
        .setFingerprint(fingerprint)
        .setEventTimestamp(eventTimestamp)
        .setEventTimeZone(eventTimeZone)
        .setVisitId(visitId)
        .setMetadata(metadata)
        .setEventType(eventType)
        .setIrregularityBitmap(irregularityBitmap)
        .setTriggerReason(triggerReason)
        .setAppState(appState);
  }

  private Visit(Builder builder) {
    fingerprint = builder.fingerprint;
    // A timestamp of 0 means unset and is replaced by the current time; a null zone id is likewise
    // replaced by the current zone at build time.
    eventTimestamp = builder.eventTimestamp != 0 ? builder.eventTimestamp : ComponentLocator.getTimeSource().getCurrentTimeMillis(); // now
    eventTimeZone = builder.eventTimeZone != null ? builder.eventTimeZone : ComponentLocator.getTimeSource().getTimeZoneId(); // now
    visitId = builder.visitId;
    metadata = buildMetadata(builder);
    eventType = builder.eventType;
    // A null bitmap falls back to the provider's current value at build time.
    irregularityBitmap = builder.irregularityBitmap != null ? builder.irregularityBitmap : LocationServiceLocator.getLocationInfoProvider().getIrregularityBitmap();
    triggerReason = builder.triggerReason;
    appState = builder.appState;
  }

  /**
   * Starts from a copy of the given metadata, or from a fresh builder, and overwrites four fields
   * with the visit's own values, so the metadata carries the same eventType, visitId,
   * triggerReason and appState as the visit.
   */
  private DetectionEventModel buildMetadata(Builder builder) {
    DetectionEventModel.Builder metadataBuilder = builder.metadata != null ? builder.metadata.toBuilder() : new DetectionEventModel.Builder();
    return metadataBuilder
        .eventType(builder.eventType)
        .eventId(builder.visitId)
        .triggerReason(builder.triggerReason)
        .appState(builder.appState)
        .build();
  }

  @Override
  public int compareTo(Object o) {
    // Throws ClassCastException when o is not a Visit.
    return compareByTimestamp((Visit) o);
  }

  /**
   * Orders ascending by timestamp only; a null argument counts as equal, and visits with the same
   * time compare as 0 even when equals returns false.
   */
  public int compareByTimestamp(Visit visitEvent) {
    return visitEvent != null ? Long.compare(eventTimestamp, visitEvent.eventTimestamp) : 0;
  }

  /*** ACCESSORS AND UTILITY METHODS ***/
  public EventContext getFingerprint() {
    return fingerprint;
  }

  /**
   * The only mutable field, and it takes part in equals and hashCode, so changing it on a visit
   * held in a hash-based collection changes that visit's hash.
   */
  public void setFingerprint(EventContext context) {
    fingerprint = context;
  }

  public String getEventTimeZone() {
    return eventTimeZone;
  }

  public long getEventTimestamp() {
    return eventTimestamp;
  }

  public String getVisitId() {
    return visitId;
  }

  public DetectionEventModel getMetadata() {
    return metadata;
  }

  public String getEventType() {
    return eventType;
  }

  /**
   * Unboxes the stored Long; the constructor fills it from the provider when the builder had none.
   */
  public long getIrregularityBitmap() {
    return irregularityBitmap;
  }

  public String getTriggerReason() {
    return triggerReason;
  }

  public String getAppState() {
    return appState;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Visit that = (Visit) o;

    if (eventTimestamp != that.eventTimestamp) return false;
    if (fingerprint != null ? !fingerprint.equals(that.fingerprint) : that.fingerprint != null)
      return false;
    if (eventTimeZone != null ? !eventTimeZone.equals(that.eventTimeZone) : that.eventTimeZone != null)
      return false;
    if (visitId != null ? !visitId.equals(that.visitId) : that.visitId != null) return false;
    // metadata is dereferenced without a null check; buildMetadata never leaves it null.
    if (!metadata.equals(that.metadata)) return false;
    if (eventType != null ? !eventType.equals(that.eventType) : that.eventType != null) return false;
    if (irregularityBitmap != null ? !irregularityBitmap.equals(that.irregularityBitmap) : that.irregularityBitmap != null) return false;
    if (triggerReason != null ? !triggerReason.equals(that.triggerReason) : that.triggerReason != null) return false;
    return appState != null ? appState.equals(that.appState) : that.appState == null;

  }

  public boolean hasFingerprint() {
    return this.fingerprint != null;
  }

  @Override
  public int hashCode() {
    // Hashes the same nine fields that equals compares, in a 31-multiplier chain.
    int result = fingerprint != null ? fingerprint.hashCode() : 0;
    result = 31 * result + (eventTimeZone != null ? eventTimeZone.hashCode() : 0);
    // Folds the long into an int by xoring its halves: 0x100000002 becomes 0x100000003, whose low
    // 32 bits give 3.
    result = 31 * result + (int) (eventTimestamp ^ (eventTimestamp >>> 32));
    result = 31 * result + (visitId != null ? visitId.hashCode() : 0);
    // metadata is unchecked as in equals; buildMetadata never leaves it null.
    result = 31 * result + (metadata.hashCode());
    result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
    result = 31 * result + (irregularityBitmap != null ? irregularityBitmap.hashCode() : 0);
    result = 31 * result + (triggerReason != null ? triggerReason.hashCode() : 0);
    result = 31 * result + (appState != null ? appState.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "VisitEvent{" +
        "fingerprint=" + fingerprint +
        ", eventTimeZone='" + eventTimeZone + '\'' +
        ", eventTimestamp=" + eventTimestamp +
        ", visitId='" + visitId + '\'' +
        ", metadata=" + metadata +
        ", eventType='" + eventType + '\'' +
        ", irregularityBitmap=" + irregularityBitmap +
        ", triggerReason='" + triggerReason + '\'' +
        ", appState='" + appState + '\'' +
        '}';
  }

  /*** BUILDER ***/
  public static class Builder {

    /**
     * Defaults to "localization" until setEventType overrides it; buildMetadata copies whatever
     * value is held here.
     */
    private String eventType = "localization";

    private EventContext fingerprint;
    private String eventTimeZone;
    /**
     * Leaving this at 0 makes the constructor substitute the current time.
     */
    private long eventTimestamp;
    private String visitId;
    private DetectionEventModel metadata;
    private Long irregularityBitmap;
    private String triggerReason, appState;

    public Builder() {
    }

    public Visit build() { return new Visit(this); }

    public Builder setFingerprint(EventContext fingerprint) {
      this.fingerprint = fingerprint;
      return this;
    }

    public Builder setVisitId(String visitId) {
      this.visitId = visitId;
      return this;
    }

    public Builder setEventType(String eventType) {
      this.eventType = eventType;
      return this;
    }

    public Builder setTriggerReason(String triggerReason) {
      this.triggerReason = triggerReason;
      return this;
    }

    public Builder setAppState(String appState) {
      this.appState = appState;
      return this;
    }

    public Builder setEventTimeZone(String eventTimeZone) {
      this.eventTimeZone = eventTimeZone;
      return this;
    }

    public Builder setEventTimestamp(long eventTimestamp) {
      this.eventTimestamp = eventTimestamp;
      return this;
    }

    public Builder setMetadata(DetectionEventModel metadata) {
      this.metadata = metadata;
      return this;
    }

    public Builder setIrregularityBitmap(Long irregularityBitmap) {
      this.irregularityBitmap = irregularityBitmap;
      return this;
    }
  }
}
