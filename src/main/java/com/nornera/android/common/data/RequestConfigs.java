/*
 * Builds the scheduling settings for three periodic uploads: events, critical events and error
 * notifier. Each is a periodic task paired with a retry task, and each task has its own action
 * string, description and integer job id. Every call returns a newly built
 * PeriodicRequestSettings.
 */
package com.nornera.android.common.data;

import java.util.concurrent.TimeUnit;

public class RequestConfigs
{
  /**
   * Names and ids come in pairs, and the periodic and retry ids of each kind differ, so the two
   * tasks of one kind never share an action.
   */
  public static final String errorNotifierRequestName = "[Error Notifier Request]";
  public static final String errorNotifierRequestId = "com.nornera.android.common.DNYNW94VYG9WGL12N8Z0";
  public static final String errorNotifierRetryName = "[Error Notifier Retry Request]";
  public static final String errorNotifierRetryId  = "com.nornera.android.common.6NH0GJ7LDZ1OZ3QB7IBO";
  public static final String eventsRequestName = "[Events Request]";
  public static final String eventsRequestId  = "com.nornera.android.common.1WWDRBGQB1DXFRHOHO6C";
  public static final String eventsRetryName = "[Events Retry Request]";
  public static final String eventsRetryId  = "com.nornera.android.common.FQUWPCT6JTFCEWBRS9M2";
  public static final String criticalEventsRequestName = "[Critical Events Request]";
  public static final String criticalEventsRequestId  = "com.nornera.android.common.IDC6GL1SJLA3YKSHRLLS";
  public static final String criticalEventsRetryName = "[Critical Events Retry Request]";
  public static final String criticalEventsRetryId  = "com.nornera.android.common.OJH6JZ4BW8PLVCMXLPFM";

  /**
   * All six job ids differ, so no two tasks built here share one; a new kind needs ids distinct
   * from all six to keep that true.
   */
  private static final int errorNotifierJobId = 97031936;
  private static final int errorNotifierRetryJobId = 515665587;
  private static final int eventsJobId = 342523560;
  private static final int eventsRetryJobId = 43381171;
  private static final int criticalEventsJobId = 723806000;
  private static final int criticalEventsRetryJobId = 335115933;

  /**
   * At most 5 retries, spaced 2 hours (7,200,000 ms) apart. Each request has a flex window of 4
   * hours (14,400,000 ms).
   */
  private static final int maxRetries = 5;
  /**
   * Used in all three factories only as the period flex.
   */
  private static final long requestTimeoutMillis = TimeUnit.HOURS.toMillis(4);
  /**
   * Used in all three factories only as the retry backoff time.
   */
  private static final long retryIntervalMillis = TimeUnit.HOURS.toMillis(2);

  /**
   * Only the request interval comes from the config. The three factories share the same flex,
   * retry policy and opportunistic updates.
   */
  public static PeriodicRequestSettings createEventsOptions(EventsConfig config)
  {
    // The period is read straight from config.getTentativeTransmissionsInterval(), so changing
    // that value changes how often this task is scheduled; a null config throws here.
    return new PeriodicRequestSettings
        .Builder()
        .setPeriodicTaskAction(eventsRequestId)
        .setPeriodicTaskDescription(eventsRequestName)
        .setPeriodicTaskId(eventsJobId)
        .setPeriod(config.getTentativeTransmissionsInterval())
        .setPeriodFlex(requestTimeoutMillis)
        .setRetryTaskAction(eventsRetryId)
        .setRetryTaskDescription(eventsRetryName)
        .setRetryTaskId(eventsRetryJobId)
        .setMaxRetries(maxRetries)
        .setBackoffTime(retryIntervalMillis)
        .setOpportunisticUpdatesEnabled(true)
        .build();
  }

  /**
   * Differs from createEventsOptions only in its action strings, descriptions and job ids. The
   * period is the same config value, so critical events are scheduled no more often than ordinary
   * events.
   */
  public static PeriodicRequestSettings createCriticalEventsOptions(EventsConfig config)
  {
    return new PeriodicRequestSettings
        .Builder()
        .setPeriodicTaskAction(criticalEventsRequestId)
        .setPeriodicTaskDescription(criticalEventsRequestName)
        .setPeriodicTaskId(criticalEventsJobId)
        .setPeriod(config.getTentativeTransmissionsInterval())
        .setPeriodFlex(requestTimeoutMillis)
        .setRetryTaskAction(criticalEventsRetryId)
        .setRetryTaskDescription(criticalEventsRetryName)
        .setRetryTaskId(criticalEventsRetryJobId)
        .setMaxRetries(maxRetries)
        .setBackoffTime(retryIntervalMillis)
        .setOpportunisticUpdatesEnabled(true)
        .build();
  }

  /**
   * Also takes its period from the events config, so error-notifier uploads follow the same
   * interval as events.
   */
  public static PeriodicRequestSettings createErrorNotifierOptions(EventsConfig config)
  {
    return new PeriodicRequestSettings
        .Builder()
        .setPeriodicTaskAction(errorNotifierRequestId)
        .setPeriodicTaskDescription(errorNotifierRequestName)
        .setPeriodicTaskId(errorNotifierJobId)
        .setPeriod(config.getTentativeTransmissionsInterval())
        .setPeriodFlex(requestTimeoutMillis)
        .setRetryTaskAction(errorNotifierRetryId)
        .setRetryTaskDescription(errorNotifierRetryName)
        .setRetryTaskId(errorNotifierRetryJobId)
        .setMaxRetries(maxRetries)
        .setBackoffTime(retryIntervalMillis)
        .setOpportunisticUpdatesEnabled(true)
        .build();
  }
}
