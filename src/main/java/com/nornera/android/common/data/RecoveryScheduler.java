/*
 * Contract for scheduling, cancelling and resetting one recurring recovery task.
 */
package com.nornera.android.common.data;

public interface RecoveryScheduler {
  void schedule();
  void cancel();
  void reset();
}
