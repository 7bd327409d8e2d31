package com.nornera.android.core.private_;

/**
 * Description of a job for the job scheduler. Periodic when it has an interval; otherwise run once
 * after the latency and before the max delay.
 */
public class JobConfig
{
    private final int jobId;
    private final long interval;
    private final long latency;
    private final long maxDelay;
    private final Long periodFlex;
    private final Class<?> jobService;
    private final String action;
    private final String description;
    private final Extras extras;
    private final int networkType;
    private final int backoffPolicy;
    private final boolean requiresCharging;
    private final boolean dedicatedSchedule;
    private final boolean persisted;

    private JobConfig(Builder builder)
    {
        jobId = builder.jobId;
        interval = builder.interval;
        latency = builder.latency;
        maxDelay = builder.maxDelay;
        periodFlex = builder.periodFlex;
        jobService = builder.jobService;
        action = builder.action;
        description = builder.description;
        extras = builder.extras;
        networkType = builder.networkType;
        backoffPolicy = builder.backoffPolicy;
        requiresCharging = builder.requiresCharging;
        dedicatedSchedule = builder.dedicatedSchedule;
        persisted = builder.persisted;
    }

    public int getJobId()
    {
        return jobId;
    }

    public long getInterval()
    {
        return interval;
    }

    public boolean hasInterval()
    {
        return interval > 0;
    }

    public long getLatency()
    {
        return latency;
    }

    public long getMaxDelay()
    {
        return maxDelay;
    }

    public Long getPeriodFlex()
    {
        return periodFlex;
    }

    public Class<?> getJobService()
    {
        return jobService;
    }

    public String getAction()
    {
        return action;
    }

    public String getDescription()
    {
        return description;
    }

    public Extras getExtras()
    {
        return extras;
    }

    public int getNetworkType()
    {
        return networkType;
    }

    public int getBackoffPolicy()
    {
        return backoffPolicy;
    }

    public boolean isRequiresCharging()
    {
        return requiresCharging;
    }

    /**
     * Scheduled on the system under its own id, as soon as possible.
     */
    public boolean isDedicatedSchedule()
    {
        return dedicatedSchedule;
    }

    /**
     * Kept across reboots.
     */
    public boolean isPersisted()
    {
        return persisted;
    }

    public static class Builder
    {
        private int jobId;
        private long interval;
        private long latency;
        private long maxDelay;
        private Long periodFlex;
        private Class<?> jobService;
        private String action;
        private String description;
        private Extras extras;
        private int networkType;
        private int backoffPolicy;
        private boolean requiresCharging;
        private boolean dedicatedSchedule;
        private boolean persisted;

        public Builder setJobId(int jobId)
        {
            this.jobId = jobId;
            return this;
        }

        public Builder setInterval(long interval)
        {
            this.interval = interval;
            return this;
        }

        public Builder setLatency(long latency)
        {
            this.latency = latency;
            return this;
        }

        public Builder setMaxDelay(long maxDelay)
        {
            this.maxDelay = maxDelay;
            return this;
        }

        public Builder setPeriodFlex(Long periodFlex)
        {
            this.periodFlex = periodFlex;
            return this;
        }

        public Builder setJobService(Class<?> jobService)
        {
            this.jobService = jobService;
            return this;
        }

        public Builder setAction(String action)
        {
            this.action = action;
            return this;
        }

        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public Builder setExtras(Extras extras)
        {
            this.extras = extras;
            return this;
        }

        public Builder setNetworkType(int networkType)
        {
            this.networkType = networkType;
            return this;
        }

        public Builder setBackoffPolicy(int backoffPolicy)
        {
            this.backoffPolicy = backoffPolicy;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging)
        {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder setDedicatedSchedule(boolean dedicatedSchedule)
        {
            this.dedicatedSchedule = dedicatedSchedule;
            return this;
        }

        public Builder setPersisted(boolean persisted)
        {
            this.persisted = persisted;
            return this;
        }

        public JobConfig build()
        {
            return new JobConfig(this);
        }
    }
}
