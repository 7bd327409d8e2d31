/*
 * Holds the fixed identifiers and timings for the irregularity periodic job and its retry job, and
 * builds PeriodicRequestSettings from them. The caller chooses the period. Flex is fixed at four
 * hours, retries are capped at two with a two-hour backoff, and opportunistic updates are enabled.
 */
package com.nornera.android.common.data;

import java.util.concurrent.TimeUnit;

public class IrregularityJobConfig
{
    public static final String REQUEST_TAG = "[Irregularity Manager Request]";
    public static final String REQUEST_KEY = "com.nornera.android.common.FSK79Q1TSH601LPQL58G";

    public static final String RETRY_TAG = "[Irregularity Manager Retry Request]";
    public static final String RETRY_KEY = "com.nornera.android.common.DZ2T7Y3LPPGQ1WVN49J5";

    /**
     * These ids identify the periodic and retry jobs to the scheduler, so they must stay distinct
     * from each other.
     */
    private static final int REQUEST_JOB_ID = 5478087;
    private static final int RETRY_JOB_ID = 2650888;

    private static final int RETRY_COUNT = 2;

    /**
     * 4 hours is 14,400,000 ms, used as the period flex; the retry backoff is 2 hours, 7,200,000
     * ms.
     */
    private static final long REQUEST_INTERVAL = TimeUnit.HOURS.toMillis(4);
    private static final long RETRY_INTERVAL = TimeUnit.HOURS.toMillis(2);

    public static String TAG = "IrregularityManager";

    public static PeriodicRequestSettings createRequest(long interval)
    {
        return new PeriodicRequestSettings.Builder()
                .setPeriodicTaskAction(REQUEST_KEY)
                .setPeriodicTaskDescription(REQUEST_TAG)
                .setPeriodicTaskId(REQUEST_JOB_ID)
                .setPeriod(interval)
                .setPeriodFlex(REQUEST_INTERVAL)
                .setRetryTaskAction(RETRY_KEY)
                .setRetryTaskDescription(RETRY_TAG)
                .setRetryTaskId(RETRY_JOB_ID)
                .setMaxRetries(RETRY_COUNT)
                .setBackoffTime(RETRY_INTERVAL)
                .setOpportunisticUpdatesEnabled(true)
                .build();
    }
}
