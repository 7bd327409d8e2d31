/*
 * Single-method task contract whose run() PeriodicEventsManager implements.
 */
package com.nornera.android.common.data;

public interface PeriodicTask
{
  void run();
}
