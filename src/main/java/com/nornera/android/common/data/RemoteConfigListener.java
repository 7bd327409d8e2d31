/*
 * Callback pair for a remote config fetch: it receives the parsed config on success or the
 * ApiException on failure.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.ApiException;

public interface RemoteConfigListener
{

  public void onConfigReceived(RemoteConfig properties);

  public void onConfigFailed(ApiException serverException);

}
