/*
 * Event that holds an event name and a map of string properties, with null-safe equality, hashing
 * and text form over both fields.
 */
package com.nornera.android.common.data;

import java.util.Map;

public class CustomEvent implements BusEvent {

  private String eventName;

  /**
   * The map reference is kept as passed and returned as is by getProperties, so a later change to
   * it shows through this event and alters its hash.
   */
  private Map<String,String> properties;

  public CustomEvent(String eventName, Map<String, String> properties) {
    this.eventName = eventName;
    this.properties = properties;
  }

  public String getEventName() {
    return eventName;
  }

  public Map<String, String> getProperties() {
    return properties;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    CustomEvent that = (CustomEvent)o;

    if (eventName != null ? !eventName.equals(that.eventName) : that.eventName != null)
      return false;
    return properties != null ? properties.equals(that.properties) : that.properties == null;
  }

  @Override
  public int hashCode() {
    // A null name contributes 0, so two events with a null name and null properties both hash to 0
    // and compare equal.
    int result = eventName != null ? eventName.hashCode() : 0;
    result = 31 * result + (properties != null ? properties.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "CustomEvent{" +
               "eventName='" + eventName + '\'' +
               ", properties=" + properties +
               '}';
  }
}
