/*
 * Orders Visit events by type priority, then by event timestamp. Unknown types rank 0,
 * "active_localization" 1, "departure" 2 and "arrival" 3. Both priorities and timestamps are
 * compared through CompareUtils.compare.
 */
package com.nornera.android.location.detection;

import java.util.Comparator;

import com.nornera.android.core.util.CompareUtils;

public class VisitOrderComparator implements Comparator
{
  @Override
  public int compare(Object o, Object t1)
  {
    return compareEvents((Visit)o, (Visit)t1);
  }

  public int compareEvents(Visit first, Visit second)
  {
    int priority1 = getTypePriority(first);
    int priority2 = getTypePriority(second);

    if (priority1 == priority2)
    {
      return CompareUtils.compare(first.getEventTimestamp(), second.getEventTimestamp());
    }
    else
    {
      return CompareUtils.compare(priority1, priority2);
    }
  }

  /**
   * Type matching is exact and case-sensitive, so any other string, such as "Arrival", falls to
   * priority 0.
   */
  private int getTypePriority(Visit event)
  {
    switch (event.getEventType())
    {
      case "active_localization":
        return 1;
      case "departure":
        return 2;
      case "arrival":
        return 3;
      default:
        return 0;
    }
  }
}
