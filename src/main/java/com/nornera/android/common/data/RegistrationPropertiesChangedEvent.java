/*
 * Bus event carrying the registration property map after a change. equals and hashCode compare by
 * value, so two events with equal maps are equal. A null map is also treated as a value: two
 * null-map events are equal and both hash to 0.
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;

public class RegistrationPropertiesChangedEvent
    implements BusEvent
{

  /**
   * Null when the change left no properties at all, as RegistrationPropertiesManager publishes.
   */
  private HashMap<String, Serializable> properties;

  public RegistrationPropertiesChangedEvent(HashMap<String, Serializable> properties)
  {
    this.properties = properties;
  }

  public HashMap<String, Serializable> getProperties()
  {
    return properties;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    RegistrationPropertiesChangedEvent that = (RegistrationPropertiesChangedEvent) o;

    return properties != null ? properties.equals(that.properties) : that.properties == null;
  }

  @Override
  public int hashCode()
  {
    return properties != null ? properties.hashCode() : 0;
  }

  @Override
  public String toString()
  {
    return "RegistrationPropertiesChangedEvent{" +
        "properties=" + properties +
        '}';
  }
}
