/*
 * Schedules, checks and cancels periodic and retry tasks by their integer ids.
 */
package com.nornera.android.common.data;

public interface RequestScheduler
{
    boolean isScheduled(int taskId);

    boolean schedule(PeriodicRequestTask task);

    boolean scheduleRetry(RetryTask task);

    void cancel(int taskId);
}
