/*
 * Platform usage stats: the current standby bucket and the events between two times.
 */
package com.nornera.android.common.data;

import java.util.List;

public interface UsageStatsSource
{
  Integer getStandbyBucket();

  List<UsageEvent> queryEvents(long beginTime, long endTime);
}
