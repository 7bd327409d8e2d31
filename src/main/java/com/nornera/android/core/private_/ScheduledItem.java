/*
 * Schedulable item with a string id and two trigger times, orderable itself or through a
 * comparator.
 */
package com.nornera.android.core.private_;

import java.util.Comparator;

public interface ScheduledItem extends Comparable<ScheduledItem>, Comparator<ScheduledItem>
{
    String getId();

    long getTriggerElapsedRealtime();

    long getTriggerTime();
}
