/*
 * Bus event published after a new remote config has been stored, carrying that config. Equality
 * and hash delegate to the config. RemoteConfig as shown does not override equals, so two events
 * are equal only when they carry the same instance or both carry null.
 */
package com.nornera.android.common.data;

public class RemoteConfigChangedEvent
    implements BusEvent
{

  private RemoteConfig config;

  public RemoteConfigChangedEvent(RemoteConfig config)
  {
    this.config = config;
  }

  public RemoteConfig getConfig()
  {
    return config;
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

    RemoteConfigChangedEvent that = (RemoteConfigChangedEvent) o;

    return config != null ? config.equals(that.config) : that.config == null;
  }

  @Override
  public int hashCode()
  {
    return config != null ? config.hashCode() : 0;
  }
}
