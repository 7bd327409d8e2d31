/*
 * Typed key-value API over registration properties. It offers string, boolean and map setters with
 * matching getters, removal by key, and bulk reads of all keys or selected keys.
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;

public interface RegistrationProperties
{
  HashMap<String, Serializable> getAllProperties();

  HashMap<String, Serializable> getProperties(String ... keys);

  void removeProperty(String key);

  void setString(String key, String value);

  void setMap(String key, HashMap<String, Serializable> value);

  void setBoolean(String key, boolean value);

  String getString(String key);

  Boolean getBoolean(String key);

  HashMap<String, Serializable> getMap(String key);
}
