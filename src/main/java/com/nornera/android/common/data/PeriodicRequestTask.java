/*
 * Immutable description of the periodic job handed to RequestScheduler.schedule.
 * PeriodicRequestScheduler fills it from its settings with a randomized period, and sets
 * persistent from whether the boot-completed permission is held. Instances come only from
 * builder(); unset fields stay 0, false or null.
 */
package com.nornera.android.common.data;

/**
 * @suppress
 */
public class PeriodicRequestTask
{
    //region Class
    public static class Builder
    {
        private int taskId;
        private String action;
        private String description;
        private long period;
        private long flex;
        private boolean persistent;

        /**
         * Private so instances come only from PeriodicRequestTask.builder().
         */
        private Builder()
        {
        }

        public Builder setTaskId(int taskId)
        {
            this.taskId = taskId;
            return this;
        }

        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public Builder setAction(String action)
        {
            this.action = action;
            return this;
        }

        public Builder setFlex(long flex)
        {
            this.flex = flex;
            return this;
        }

        public Builder setPeriod(long period)
        {
            this.period = period;
            return this;
        }

        public Builder setPersistent(boolean persistent)
        {
            this.persistent = persistent;
            return this;
        }

        public PeriodicRequestTask build()
        {
            return new PeriodicRequestTask(this);
        }
    }

    //endregion

    //region Properties

    private final int taskId;
    /**
     * The action string that handleAction later matches against periodicTaskAction to recognise
     * this task's firings.
     */
    private final String action;
    private final String description;
    /**
     * Already randomized by the scheduler, so it lies between the settings period and period plus
     * flex minus one.
     */
    private final long period;
    /**
     * Copied from PeriodicRequestSettings.getPeriodFlex.
     */
    private final long flex;
    /**
     * Set from PermissionProvider.hasBootCompletedPermission when the scheduler builds the task.
     */
    private final boolean persistent;

    //endregion

    //region Getters

    public boolean isPersistent()
    {
        return persistent;
    }

    public static Builder builder()
    {
        return new Builder();
    }


    public int getTaskId()
    {
        return taskId;
    }

    public String getAction()
    {
        return action;
    }

    public String getDescription()
    {
        return description;
    }

    public long getPeriod()
    {
        return period;
    }

    public long getFlex()
    {
        return flex;
    }

    /**
     * Compares all six fields, with strings compared null-safely.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PeriodicRequestTask that = (PeriodicRequestTask) o;

        if (taskId != that.taskId) return false;
        if (period != that.period) return false;
        if (flex != that.flex) return false;
        if (persistent != that.persistent) return false;
        if (action != null ? !action.equals(that.action) : that.action != null)
            return false;
        return description != null ? description.equals(that.description) : that.description == null;
    }

    @Override
    public int hashCode()
    {
        // Starts from taskId and folds in the other five fields with multiplier 31, matching
        // equals.
        int result = taskId;
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (period ^ (period >>> 32));
        result = 31 * result + (int) (flex ^ (flex >>> 32));
        result = 31 * result + (persistent ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // Labelled PeriodicTask rather than with the class name.
        return "PeriodicTask{" +
                "taskId=" + taskId +
                ", action='" + action + '\'' +
                ", description='" + description + '\'' +
                ", period=" + period +
                ", flex=" + flex +
                ", persistent=" + persistent +
                '}';
    }

    //endregion

    //region Constructors

    private PeriodicRequestTask(Builder builder)
    {
        this.taskId = builder.taskId;
        this.action = builder.action;
        this.description = builder.description;
        this.period = builder.period;
        this.flex = builder.flex;
        this.persistent = builder.persistent;
    }

    //endregion

}
