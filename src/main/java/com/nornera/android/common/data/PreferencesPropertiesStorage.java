/*
 * Persists a string-keyed map of serializable properties as one JSON string under the "properties"
 * key of a shared preference entry. getProperties parses the string back through JsonUtils.toMap.
 * setProperties writes a non-null map and removes the key for null, so an absent key stands for no
 * properties.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.private_.PreferenceCache;
import com.nornera.android.core.util.JsonUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class PreferencesPropertiesStorage
    implements PropertiesStorage
{

  static final String REGISTRY_NAME = "com.nornera.android.common.core.registration.properties.PropertiesRegistry";

  private static final String KEY_PROPERTIES = "properties";

  private PreferenceCache.PreferenceEntry openPreferences()
  {
    return PreferenceCache.getInstance(AppContext.get())
        .getEntry(REGISTRY_NAME);
  }

  @Override
  public HashMap<String, Serializable> getProperties()
  {
    try
    {
      // Each call looks the preference entry up again through PreferenceCache instead of keeping a
      // reference.
      String registrationJSONString = openPreferences().getString(KEY_PROPERTIES);

      if (registrationJSONString != null)
      {
        JSONObject requestJSONObject = new JSONObject(registrationJSONString);

        return JsonUtils.toMap(requestJSONObject);
      }

    }
    catch (Exception e)
    {
      // A stored value that fails to parse is deleted, so later reads return null instead of
      // failing again.
      openPreferences().remove(KEY_PROPERTIES)
          .save();
    }

    // Reached both when nothing is stored and after a corrupt value was dropped.
    return null;
  }

  @Override
  public void setProperties(HashMap<String, Serializable> props)
  {
    if (props != null)
    {
      JSONObject object = JsonUtils.toJsonObject(props);

      openPreferences().putString(KEY_PROPERTIES, object.toString())
          .save();
    }
    else
    {
      openPreferences().remove(KEY_PROPERTIES)
          .save();
    }
  }
}
