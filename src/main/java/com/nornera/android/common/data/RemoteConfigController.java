/*
 * Lifecycle contract for remote config: a start call, foreground and background hooks, and a read
 * of the current config.
 */
package com.nornera.android.common.data;

public interface RemoteConfigController
{

  public void start();

  public void onForeground();

  public void onBackground();

  public RemoteConfig getConfig();
}
