package com.nornera.android.common.data;

/**
 * Interface used to schedule periodic work.
 */
public interface Scheduler
{

  /**
   * Initiates the scheduler.
   */
  void start();

  /**
   * Schedules a manual refresh.
   */
  void refresh();

}
