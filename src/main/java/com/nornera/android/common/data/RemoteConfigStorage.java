/*
 * Saves and loads a single RemoteConfig as a JSON string under one key of a preference entry,
 * converting through ConfigsJsonParser. If conversion throws NetworkException in either direction,
 * the stored key is removed, so a bad entry is cleared instead of failing every later load.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.PreferenceCache;

public class RemoteConfigStorage
{

  private static final String REGISTRY_NAME = "com.nornera.android.common.config.remote.RemoteConfigStorage";
  
  private static final String KEY_REMOTE_CONFIG = "remote_config";

  private PreferenceCache.PreferenceEntry openStorage()
  {
    return PreferenceCache.getInstance(AppContext.get())
        .getEntry(REGISTRY_NAME);
  }

  public void save(RemoteConfig config)
  {
    try
    {
      openStorage().putString(KEY_REMOTE_CONFIG, ConfigsJsonParser.toJsonString(config))
          .save();
    }
    catch (NetworkException e)
    {
      clear();
    }
  }

  public void clear()
  {
    openStorage().remove(KEY_REMOTE_CONFIG).save();
  }

  public RemoteConfig load()
  {
    try
    {
      String configStringJson = openStorage().getString(KEY_REMOTE_CONFIG);

      if (configStringJson != null)
      {
        return ConfigsJsonParser.fromJsonString(configStringJson);
      }
    }
    catch (NetworkException e)
    {
      clear();
    }
    // Null both when nothing is stored and after a failed parse.
    return null;
  }
}
