/*
 * Typed property store that keeps an in-memory copy of the map from PropertiesStorage and writes
 * the whole map back on every change. The cache is filled lazily on the first read or write.
 * setValue applies the change, persists it, and publishes a RegistrationPropertiesChangedEvent on
 * the EventBus only when the map differs from before. An empty map is collapsed to null in both
 * the cache and storage, and all cache access is synchronized on the instance.
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;

public class RegistrationPropertiesManager
    implements RegistrationProperties
{

  private EventBus dispatcher;
  private PropertiesStorage storage;

  /**
   * Null both before the first load and when no properties exist, so a null here triggers another
   * storage read on the next access.
   */
  HashMap<String, Serializable> cache;

  public RegistrationPropertiesManager(EventBus dispatcher, PropertiesStorage storage)
  {
    this.dispatcher = dispatcher;
    this.storage = storage;
  }

  private synchronized Serializable getValue(String key)
  {
    if (this.cache == null)
    {
      this.cache = this.storage.getProperties();
    }

    return this.cache != null ? this.cache.get(key) : null;
  }

  @Override
  public void setString(String key, String value)
  {
    this.setValue(key, value);
  }

  public String getString(String key)
  {
    Serializable value = getValue(key);
    // A value of another type yields null instead of a cast error, for example a key holding a
    // Boolean that is read as a string.
    if (value instanceof String)
    {
      return (String) value;
    }

    return null;
  }

  public Boolean getBoolean(String key)
  {
    Serializable value = getValue(key);
    if (value instanceof Boolean)
    {
      return (Boolean) value;
    }

    return null;
  }

  public HashMap<String, Serializable> getMap(String key)
  {
    Serializable value = getValue(key);
    if (value instanceof HashMap)
    {
      return (HashMap) value;
    }
    
    return null;
  }

  @Override
  public void setBoolean(String key, boolean value)
  {
    this.setValue(key, Boolean.valueOf(value));
  }

  @Override
  public void setMap(String key, HashMap<String, Serializable> map)
  {
    this.setValue(key, map);
  }

  @Override
  public void removeProperty(String key)
  {
    this.setValue(key, null);
  }

  @Override
  public synchronized HashMap<String, Serializable> getAllProperties()
  {
    if (this.cache == null)
    {
      this.cache = this.storage.getProperties();
    }

    // Returns a copy, so edits by the caller do not reach the cache or storage.
    return this.cache != null ? new HashMap(this.cache) : null;
  }

  @Override
  public synchronized HashMap<String, Serializable> getProperties(String... keys)
  {
    HashMap<String, Serializable> result = new HashMap();
    for (String key : keys)
    {
      Serializable value = getValue(key);
      // Missing keys are left out of the result instead of being mapped to null.
      if (value != null)
      {
        result.put(key, value);
      }
    }

    return result;
  }

  private synchronized void setValue(String key, Serializable value)
  {
    HashMap<String, Serializable> previous = null;

    if (this.cache == null)
    {
      this.cache = this.storage.getProperties();
      if (this.cache == null)
      {
        // First write on empty storage starts from an empty map and leaves previous null, so any
        // non-empty result counts as a change.
        this.cache = new HashMap();
      }
      else
      {
        previous = new HashMap(this.cache);
      }
    }
    else
    {
      previous = new HashMap(this.cache);
    }

    if (value == null)
    {
      this.cache.remove(key);
    }
    else
    {
      this.cache.put(key, value);
    }

    // Removing the last key leaves null, so storage drops the entry instead of saving an empty
    // map.
    if (this.cache.isEmpty())
    {
      this.cache = null;
    }

    this.storage.setProperties(this.cache);

    // Publish a change event only when the stored properties actually changed
    if (this.cache == null ? previous != null : !this.cache.equals(previous))
    {
      // Listeners get their own copy of the map. Setting a key to the value it already holds saves
      // again but publishes nothing.
      HashMap<String, Serializable> copy = this.cache != null ? new HashMap(this.cache) : null;
      this.dispatcher.publish(new RegistrationPropertiesChangedEvent(copy));
    }
  }
}
