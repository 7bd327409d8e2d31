/*
 * Contract for scheduling, cancelling and querying tasks by int id, plus mode switches and
 * rescheduling.
 */
package com.nornera.android.core.private_;

public interface TaskScheduler
{
    void reschedule();

    void cancel(int id);

    void setOptimized(boolean optimize);

    boolean schedule(TaskInfo info);

    void setAlarmOptimized(boolean watchdog);

    boolean isScheduled(int id);
}
