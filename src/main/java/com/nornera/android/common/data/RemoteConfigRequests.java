/*
 * Builds the PeriodicRequestSettings for remote config fetches. These cover a periodic task whose
 * period comes from ConfigHandlerConfig, plus a retry task capped at five retries using the
 * config's backoff time. Each task has its own action string, description and request code, which
 * keep the two apart.
 */
package com.nornera.android.common.data;

import java.util.concurrent.TimeUnit;

public class RemoteConfigRequests
{

  public static String logTag = "RemoteConfig";

  public static final String REQUEST_TAG    = "[Remote Config Request]";
  public static final String REQUEST_ACTION = "com.nornera.android.common.ZB6QFY2T71HZ3D7XXHKA";

  public static final String RETRY_TAG    = "[Remote Config Retry Request]";
  public static final String RETRY_ACTION = "com.nornera.android.common.8L74OZECJGZELMEXIVLN";

  private static final int REQUEST_CODE = 3143458;
  private static final int RETRY_CODE   = 7349223;

  private static final int RETRY_COUNT = 5;

  /**
   * Four hours, applied as the period flex rather than as the period itself.
   */
  private static final long REQUEST_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(4);

  public static PeriodicRequestSettings createRequest(ConfigHandlerConfig configs)
  {
    return new PeriodicRequestSettings.Builder()
        .setPeriodicTaskAction(REQUEST_ACTION)
        .setPeriodicTaskDescription(REQUEST_TAG)
        .setPeriodicTaskId(REQUEST_CODE)
        .setPeriod(configs.getSelfUpdateTime())
        .setPeriodFlex(REQUEST_INTERVAL_MILLIS)
        .setRetryTaskAction(RETRY_ACTION)
        .setRetryTaskDescription(RETRY_TAG)
        .setRetryTaskId(RETRY_CODE)
        .setMaxRetries(RETRY_COUNT)
        .setBackoffTime(configs.getBackoffTime())
        .setOpportunisticUpdatesEnabled(true)
        .build();
  }
}
