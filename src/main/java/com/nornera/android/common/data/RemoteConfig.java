/*
 * Versioned remote configuration that holds one JSONObject per property name. getProperty looks a
 * name up directly in the map, so an unknown name returns whatever the map gives for a missing
 * key.
 */
package com.nornera.android.common.data;

import java.util.Map;

import org.json.JSONObject;

public class RemoteConfig
{

  private Map<String, JSONObject> properties;
  private long version;

  public RemoteConfig(long version, Map<String, JSONObject> properties)
  {
    this.version = version;
    this.properties = properties;

  }

  public long getVersion()
  {
    return version;
  }

  public Map<String, JSONObject> getProperties()
  {
    return properties;
  }

  public JSONObject getProperty(String propertyName)
  {
    return properties.get(propertyName);
  }
}
