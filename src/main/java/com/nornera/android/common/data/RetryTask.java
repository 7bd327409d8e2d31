/*
 * Immutable value object describing one retry job: its id, action, description, backoff delay and
 * whether it persists. It is created only through builder(); builder fields left unset become 0,
 * null or false. equals and hashCode cover all five fields, so two tasks with equal values behave
 * as the same key in hash-based collections.
 */
package com.nornera.android.common.data;

public class RetryTask
{
    private final int taskId;
    private final String action;
    private final String description;
    private final long backoff;
    private final boolean persistent;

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

    public long getBackoff()
    {
        return backoff;
    }

    public boolean isPersistent()
    {
        return persistent;
    }

    @Override public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // getClass equality rather than instanceof, so a subclass instance never equals a
        // RetryTask.
        if (o == null || getClass() != o.getClass()) return false;

        RetryTask that = (RetryTask) o;

        if (taskId != that.taskId) return false;
        if (backoff != that.backoff) return false;
        if (persistent != that.persistent) return false;
        // Null-safe: two null actions are equal, and a null action never equals a non-null one.
        if (action != null ? !action.equals(that.action) : that.action != null) return false;
        return description != null ? description.equals(that.description) : that.description == null;

    }

    @Override public int hashCode()
    {
        int result = taskId;
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        // Folds the 64-bit backoff into an int by XOR-ing its high and low halves; a backoff of
        // 7,200,000 fits in 32 bits, so the high half is 0 and the term is just 7,200,000.
        result = 31 * result + (int) (backoff ^ (backoff >>> 32));
        result = 31 * result + (persistent ? 1 : 0);
        return result;
    }

    @Override public String toString()
    {
        return "RetryTask{" +
                "taskId=" + taskId +
                ", action='" + action + '\'' +
                ", description='" + description + '\'' +
                ", backoff=" + backoff +
                ", persistent=" + persistent +
                '}';
    }

    private RetryTask(Builder builder)
    {
        taskId = builder.taskId;
        action = builder.action;
        description = builder.description;
        backoff = builder.backoff;
        persistent = builder.persistent;
    }

    public static class Builder
    {
        private int taskId;
        private String action;
        private String description;
        private long backoff;
        private boolean persistent;

        /**
         * Private, so the only entry point is RetryTask.builder().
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

        public Builder setBackoff(long backoff)
        {
            this.backoff = backoff;
            return this;
        }

        public Builder setPersistent(boolean persistent)
        {
            this.persistent = persistent;
            return this;
        }

        /**
         * No fields are checked, so a task can be built with a null action or description and a
         * zero backoff.
         */
        public RetryTask build()
        {
            return new RetryTask(this);
        }
    }
}
