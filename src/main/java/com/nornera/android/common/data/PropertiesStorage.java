/*
 * Abstraction for one persisted property map that is always read and written as a whole.
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;

public interface PropertiesStorage
{
  public HashMap<String, Serializable> getProperties();
  public void setProperties(HashMap<String, Serializable> properties);
}
