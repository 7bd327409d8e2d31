/*
 * Value object that carries an event's type, its serializable key/value payload, an SDK label and
 * a dev-logging flag. Instances come only from Builder, since the constructor is private, and
 * nothing changes after build apart from the shared map. Equality, hashing and toString cover all
 * four fields, so two events built from equal values are interchangeable as map keys or in sets.
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.Map;

/**
 * The {@link Event} is the object type used to transfer event data to the {@link EventSender}
 * objects.
 */
public class Event implements BusEvent
{

  /**
   * Holds the same map instance that was passed to the builder, so changes made to that map after
   * build show through this event and shift its hash code.
   */
  private Map<String, Serializable> eventValues;
  private String                    eventType;
  private String                    sdk;
  private boolean                   devLoggable;

  public Map<String, Serializable> getEventValues()
  {
    return eventValues;
  }

  public String getEventType()
  {
    return eventType;
  }

  public boolean isDevLoggable()
  {
    return devLoggable;
  }

  public String getSdk()
  {
    return sdk;
  }

  @Override public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    Event event = (Event) o;

    // Map equality is by content, so two events whose maps hold equal entries match even when the
    // map classes differ.
    if (eventValues != null ? !eventValues.equals(event.eventValues) : event.eventValues != null)
      return false;
    if (eventType != null ? !eventType.equals(event.eventType) : event.eventType != null)
      return false;

    if (devLoggable != event.devLoggable)
      return false;

    return sdk != null ? sdk.equals(event.sdk) : event.sdk == null;
  }

  @Override public int hashCode()
  {
    int result = eventValues != null ? eventValues.hashCode() : 0;
    result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
    result = 31 * result + (sdk != null ? sdk.hashCode() : 0);
    // Booleans fold in as 1 or 0, so two events that differ only in devLoggable get hashes exactly
    // one apart.
    result = 31 * result + (devLoggable ? 1 : 0);
    return result;
  }

  @Override public String toString()
  {
    return "Event{" +
        "eventValues=" + eventValues +
        ", eventType='" + eventType + '\'' +
        ", sdk='" + sdk + '\'' +
        ", devLoggable='" + devLoggable + '\'' +
        '}';
  }

  private Event(Builder builder)
  {
    this.eventValues = builder.eventValues;
    this.eventType = builder.eventType;
    this.sdk = builder.sdk;
    this.devLoggable = builder.devLoggable;
  }

  public static class Builder
  {
    private Map<String, Serializable> eventValues;
    private String                    eventType;
    private String                    sdk;
    private boolean                   devLoggable;

    public Builder setEventValues(Map<String, Serializable> eventValues)
    {
      this.eventValues = eventValues;
      return this;
    }

    public Builder setSdk(String sdk)
    {
      this.sdk = sdk;
      return this;
    }

    public Builder setEventType(String eventType)
    {
      this.eventType = eventType;
      return this;
    }

    public Builder setDevLoggable(boolean devLoggable)
    {
      this.devLoggable = devLoggable;
      return this;
    }

    /**
     * No field is checked, so any unset string or map stays null and devLoggable stays false.
     */
    public Event build()
    {
      return new Event(this);
    }
  }
}
