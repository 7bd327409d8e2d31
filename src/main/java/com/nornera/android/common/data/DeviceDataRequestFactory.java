/*
 * Builds the periodic-request settings for device data collection. It pairs a periodic task and a
 * retry task, each with its own action string, description tag and integer id. The period comes
 * from the given config, while the flex, retry count and backoff are fixed here.
 */
package com.nornera.android.common.data;

import java.util.concurrent.TimeUnit;

/**
 * Factory responsible for creating the settings for the device data periodic request
 */
public class DeviceDataRequestFactory
{
  public static final String DEVICE_DATA_REQUEST_TAG = "[Device Data Manager Request]";
  public static final String REQUEST_ID = "com.nornera.android.common.2GDQQWW6GVZMEZ8Y4TIQ";
  public static final String RETRY_REQUEST_TAG = "[Device Data Manager Retry Request]";
  public static final String RETRY_REQUEST_ID = "com.nornera.android.common.DNEH518RGEHWPI0HL5RC";

  private static final int REQUEST_CODE = 5394888;
  private static final int RETRY_CODE = 2500337;

  private static final int MAX_RETRIES = 5;

  /**
   * Passed as the period flex, not as the period: four hours, which is 14,400,000 ms.
   */
  private static final long REFRESH_INTERVAL = TimeUnit.HOURS.toMillis(4);
  /**
   * Used as the backoff between retries: two hours, which is 7,200,000 ms, applied up to
   * MAX_RETRIES (5) times.
   */
  private static final long RETRY_INTERVAL = TimeUnit.HOURS.toMillis(2);

  public static String TAG = "DeviceDataManager";

  /**
   * Creates the settings for the DeviceDataRequest
   */
  public static PeriodicRequestSettings createDeviceDataRequest(DeviceInfoConfig settings)
  {
    return new PeriodicRequestSettings.Builder()
        .setPeriodicTaskAction(REQUEST_ID)
        .setPeriodicTaskDescription(DEVICE_DATA_REQUEST_TAG)
        .setPeriodicTaskId(REQUEST_CODE)
        .setPeriod(settings.getCollectionPeriod())
        .setPeriodFlex(REFRESH_INTERVAL)
        .setRetryTaskAction(RETRY_REQUEST_ID)
        .setRetryTaskDescription(RETRY_REQUEST_TAG)
        .setRetryTaskId(RETRY_CODE)
        .setMaxRetries(MAX_RETRIES)
        .setBackoffTime(RETRY_INTERVAL)
        .setOpportunisticUpdatesEnabled(true)
        .build();
  }
}
