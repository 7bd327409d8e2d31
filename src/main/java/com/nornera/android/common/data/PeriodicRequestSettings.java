/*
 * Immutable set of parameters for the periodic update task and its retry task. It holds the ids
 * and action strings that identify each task's firings, the descriptions, period and flex, the
 * retry limit, the backoff interval, and whether an in-process timer also runs. Instances come
 * from the Builder, where any field left unset stays 0, false or null. equals and hashCode cover
 * all eleven fields, which lets PeriodicRequestScheduler detect a change against the copy that
 * RequestRegistry stored.
 */
package com.nornera.android.common.data;

/**
 * @suppress
 */
public class PeriodicRequestSettings
{
    //region Properties

    private final String periodicTaskAction;
    private final String periodicTaskDescription;
    /**
     * Identifies the periodic task to the RequestScheduler for isScheduled, schedule and cancel.
     */
    private final int periodicTaskId;
    /**
     * Base interval for the periodic task, and for the in-process timer while updates succeed.
     */
    private final long period;
    /**
     * Exclusive bound of the random extra added to period, and the flex given to the periodic
     * task; it must be above zero.
     */
    private final long periodFlex;

    /**
     * Matched against each CustomActionEvent's action to recognise a retry firing;
     * periodicTaskAction is tested first, so if the two strings are equal, every firing counts as
     * periodic.
     */
    private final String retryTaskAction;
    private final String retryTaskDescription;
    private final int retryTaskId;
    /**
     * Largest number of retries that get scheduled, counted in RequestRegistry since the last
     * periodic firing or reset.
     */
    private final int maxRetries;
    /**
     * Interval of the in-process timer after a failure.
     */
    private final long backoffTime;
    /**
     * When true, performUpdate also runs an in-process timer alongside the scheduled task.
     */
    private final boolean opportunisticUpdatesEnabled;

    //endregion

    //region Getters

    public String getPeriodicTaskAction()
    {
        return periodicTaskAction;
    }

    public String getPeriodicTaskDescription()
    {
        return periodicTaskDescription;
    }

    public int getPeriodicTaskId()
    {
        return periodicTaskId;
    }

    public long getPeriod()
    {
        return period;
    }

    public long getPeriodFlex()
    {
        return periodFlex;
    }

    public String getRetryTaskAction()
    {
        return retryTaskAction;
    }

    public String getRetryTaskDescription()
    {
        return retryTaskDescription;
    }

    public int getRetryTaskId()
    {
        return retryTaskId;
    }

    public int getMaxRetries()
    {
        return maxRetries;
    }

    public long getBackoffTime()
    {
        return backoffTime;
    }

    public boolean isOpportunisticUpdatesEnabled()
    {
        return opportunisticUpdatesEnabled;
    }

    //endregion

    //region Class

    public static class Builder
    {
        /**
         * Fields start at Java defaults, and build() performs no checks, so any value the caller
         * skips reaches the settings as 0, false or null.
         */
        private String periodicTaskAction;
        private String periodicTaskDescription;
        private int periodicTaskId;
        private long period;
        private long periodFlex;

        private String retryTaskAction;
        private String retryTaskDescription;
        private int retryTaskId;
        private int maxRetries;
        private long backoffTime;
        private boolean opportunisticUpdatesEnabled;

        public Builder setPeriodicTaskAction(String periodicTaskAction)
        {
            this.periodicTaskAction = periodicTaskAction;
            return this;
        }

        public Builder setPeriodicTaskDescription(String periodicTaskDescription)
        {
            this.periodicTaskDescription = periodicTaskDescription;
            return this;
        }

        public Builder setRetryTaskAction(String retryTaskAction)
        {
            this.retryTaskAction = retryTaskAction;
            return this;
        }

        public Builder setRetryTaskDescription(String retryTaskDescription)
        {
            this.retryTaskDescription = retryTaskDescription;
            return this;
        }

        public Builder setPeriodicTaskId(int periodicTaskTagId)
        {
            this.periodicTaskId = periodicTaskTagId;
            return this;
        }

        public Builder setPeriodFlex(long periodFlex)
        {
            this.periodFlex = periodFlex;
            return this;
        }

        public Builder setMaxRetries(int maxRetries)
        {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setPeriod(long period)
        {
            this.period = period;
            return this;
        }

        public Builder setRetryTaskId(int retryTaskTagId)
        {
            this.retryTaskId = retryTaskTagId;
            return this;
        }

        public Builder setBackoffTime(long backoffTime)
        {
            this.backoffTime = backoffTime;
            return this;
        }

        public Builder setOpportunisticUpdatesEnabled(boolean opportunisticUpdatesEnabled)
        {
            this.opportunisticUpdatesEnabled = opportunisticUpdatesEnabled;
            return this;
        }

        public PeriodicRequestSettings build()
        {
            return new PeriodicRequestSettings(this);
        }

    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // The exact class is required, so an instance of a subclass never equals a plain
        // PeriodicRequestSettings.
        if (o == null || getClass() != o.getClass()) return false;
        PeriodicRequestSettings settings = (PeriodicRequestSettings) o;
        if (periodicTaskId != settings.periodicTaskId) return false;
        if (period != settings.period) return false;
        if (periodFlex != settings.periodFlex) return false;
        if (retryTaskId != settings.retryTaskId) return false;
        if (maxRetries != settings.maxRetries) return false;
        if (backoffTime != settings.backoffTime) return false;
        if (opportunisticUpdatesEnabled != settings.opportunisticUpdatesEnabled)
            return false;
        // String fields compare null-safely: two nulls are equal, while null and a value are not.
        if (periodicTaskAction != null ? !periodicTaskAction.equals(settings.periodicTaskAction) : settings.periodicTaskAction != null)
            return false;
        if (periodicTaskDescription != null ? !periodicTaskDescription.equals(settings.periodicTaskDescription) : settings.periodicTaskDescription != null)
            return false;
        if (retryTaskAction != null ? !retryTaskAction.equals(settings.retryTaskAction) : settings.retryTaskAction != null)
            return false;
        return retryTaskDescription != null ? retryTaskDescription.equals(settings.retryTaskDescription) : settings.retryTaskDescription == null;
    }

    @Override
    public int hashCode()
    {
        // Covers the same eleven fields as equals, so equal settings hash alike.
        int result = periodicTaskAction != null ? periodicTaskAction.hashCode() : 0;
        result = 31 * result + (periodicTaskDescription != null ? periodicTaskDescription.hashCode() : 0);
        result = 31 * result + periodicTaskId;
        // A long folds into an int by XOR of its two halves; a period of 4294967301 (2^32 + 5)
        // gives 1 ^ 5 = 4.
        result = 31 * result + (int) (period ^ (period >>> 32));
        result = 31 * result + (int) (periodFlex ^ (periodFlex >>> 32));
        result = 31 * result + (retryTaskAction != null ? retryTaskAction.hashCode() : 0);
        result = 31 * result + (retryTaskDescription != null ? retryTaskDescription.hashCode() : 0);
        result = 31 * result + retryTaskId;
        result = 31 * result + maxRetries;
        result = 31 * result + (int) (backoffTime ^ (backoffTime >>> 32));
        result = 31 * result + (opportunisticUpdatesEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // Lists every field by name.
        return "PeriodicRequestSettings{" +
                "periodicTaskAction='" + periodicTaskAction + '\'' +
                ", periodicTaskDescription='" + periodicTaskDescription + '\'' +
                ", periodicTaskId=" + periodicTaskId +
                ", period=" + period +
                ", periodFlex=" + periodFlex +
                ", retryTaskAction='" + retryTaskAction + '\'' +
                ", retryTaskDescription='" + retryTaskDescription + '\'' +
                ", retryTaskId=" + retryTaskId +
                ", maxRetries=" + maxRetries +
                ", backoffTime=" + backoffTime +
                ", opportunisticUpdatesEnabled=" + opportunisticUpdatesEnabled +
                '}';
    }

    //endregion

    //region Constructors

    private PeriodicRequestSettings(Builder builder)
    {
        // Values are copied, so later changes to the Builder do not affect this instance.
        this.periodicTaskAction = builder.periodicTaskAction;
        this.periodicTaskDescription = builder.periodicTaskDescription;
        this.periodicTaskId = builder.periodicTaskId;
        this.period = builder.period;
        this.periodFlex = builder.periodFlex;

        this.retryTaskAction = builder.retryTaskAction;
        this.retryTaskDescription = builder.retryTaskDescription;
        this.retryTaskId = builder.retryTaskId;
        this.maxRetries = builder.maxRetries;
        this.backoffTime = builder.backoffTime;
        this.opportunisticUpdatesEnabled = builder.opportunisticUpdatesEnabled;
    }

    //endregion

}
