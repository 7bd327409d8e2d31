package com.nornera.android.core.private_;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Helpers for maps of scheduled items keyed by id.
 */
public class TaskMapUtils
{
    /**
     * An auxiliary method that searches the given {@link Map} and returns
     * the tasks whose trigger time is equal or before the provided value.
     *
     * @param tasks             the {@link Map} containing the tasks to be analyzed
     * @param timeFilterElapsed the timestamp used as filter
     * @return a {@link List} with the tasks whose trigger time is equal or before the provided value.
     */
    public <T extends ScheduledItem> List<T> getTasksDueBefore(Map<String, T> tasks, long timeFilterElapsed)
    {
        List<T> dueTasks = new ArrayList<>();
        for (T task : tasks.values())
        {
            if (task.getTriggerElapsedRealtime() <= timeFilterElapsed)
            {
                dueTasks.add(task);
            }
        }

        return dueTasks;
    }

    /**
     * Returns null for an empty map. Otherwise it returns the item with the smallest trigger
     * elapsedRealtime, using the items' own compareTo.
     */
    public <T extends ScheduledItem> T getEarliest(Map<String, T> tasks)
    {
        Collection<T> alarms = tasks.values();

        if (alarms.isEmpty())
        {
            return null;
        }

        return Collections.min(alarms);
    }

    /**
     * Removes by each task's getId(), so the map must be keyed by those ids. Ids that are missing
     * are ignored.
     */
    public <T extends ScheduledItem> void removeTasks(Map<String, T> tasks, List<T> tasksToRemove)
    {
        for (T task : tasksToRemove)
        {
            tasks.remove(task.getId());
        }
    }
}
