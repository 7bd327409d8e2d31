package com.nornera.android.core.private_;

/**
 * A job config with the times it is due, in elapsed realtime and wall-clock time. Jobs without
 * trigger times are run by the system under their own id.
 */
public class TriggeredJob implements ScheduledItem
{
    private final JobConfig info;
    private final long triggerElapsedRealtime;
    private final long triggerTime;

    public TriggeredJob(JobConfig info, long triggerElapsedRealtime, long triggerTime)
    {
        this.info = info;
        this.triggerElapsedRealtime = triggerElapsedRealtime;
        this.triggerTime = triggerTime;
    }

    public TriggeredJob(JobConfig info)
    {
        this(info, 0, 0);
    }

    public JobConfig getInfo()
    {
        return info;
    }

    /**
     * The job id as a decimal string, the key of the job maps.
     */
    @Override
    public String getId()
    {
        return Integer.toString(info.getJobId());
    }

    @Override
    public long getTriggerElapsedRealtime()
    {
        return triggerElapsedRealtime;
    }

    @Override
    public long getTriggerTime()
    {
        return triggerTime;
    }

    @Override
    public int compare(ScheduledItem first, ScheduledItem second)
    {
        return first.compareTo(second);
    }

    @Override
    public int compareTo(ScheduledItem other)
    {
        return Long.compare(triggerElapsedRealtime, other.getTriggerElapsedRealtime());
    }
}
