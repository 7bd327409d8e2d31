/*
 * Describes one task to schedule: timing, action and extras, target classes, backend type, and job
 * constraints such as network, charging and backoff. Instances come only from TaskInfoBuilder and
 * have no setters. The builder keeps most values as nullable wrappers so the private constructor
 * can swap unset ones for defaults; equals and hashCode cover every field, so builders given the
 * same values produce equal tasks. CompositeTaskScheduler reads the id and type to pick a backend,
 * then converts the task into an alarm request or a job config.
 */
package com.nornera.android.core.private_;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TaskInfo
{
    /**
     * interval, latency and maxExecutionDelay all default to 0 when the builder never set them.
     */
    private final long interval;

    private final long latency;

    /**
     * May be null; equals and hashCode treat null as a value of its own, as they do for
     * description and both class fields.
     */
    private final String action;

    /**
     * The same Extras object the builder held, not a copy, and may be null; compared by map
     * contents.
     */
    private final Extras extras;

    /**
     * Never null: an unset or null builder value becomes TaskType.OPTIMIZED, which
     * CompositeTaskScheduler routes according to its optimized mode.
     */
    private final String taskType;

    private final Class<?> alarmReceivingClass;

    /**
     * Defaults to 0, the same value as Alarm.ALARM_TYPE_ONE.
     */
    private final int alarmType;

    /**
     * Defaults to BACKOFF_LINEAR.
     */
    private final int backoffPolicy;

    /**
     * Defaults to 0; CompositeTaskScheduler uses it as the key for cancel, isScheduled and its
     * record of OPTIMIZED tasks, so tasks sharing an id replace each other there.
     */
    private final int id;

    private final long maxExecutionDelay;

    /**
     * Defaults to NETWORK_NONE.
     */
    private final int networkType;

    private final Class<?> jobServiceClass;

    /**
     * persisted and dedicatedSchedule come from primitive builder fields and so default to false.
     */
    private final boolean persisted;

    private final boolean periodic;

    private final boolean requiresCharging;

    private final String description;

    /**
     * The only boxed field: stays null when unset, and equals and hashCode treat null apart from
     * any number.
     */
    private final Long periodFlex;

    private final boolean dedicatedSchedule;

    public long getInterval()
    {
        return interval;
    }

    public long getLatency()
    {
        return latency;
    }

    public String getAction()
    {
        return action;
    }

    /**
     * Because the object is shared, changes to its map show in this task and change its equals and
     * hashCode results.
     */
    public Extras getExtras()
    {
        return extras;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Compares primitives first as cheap rejections, then reference fields null-safely; extras
     * compare by their maps and classes by identity.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        TaskInfo taskInfo = (TaskInfo) o;

        if (id != taskInfo.id)
        {
            return false;
        }

        if (interval != taskInfo.interval)
        {
            return false;
        }

        if (latency != taskInfo.latency)
        {
            return false;
        }

        if (alarmType != taskInfo.alarmType)
        {
            return false;
        }

        if (backoffPolicy != taskInfo.backoffPolicy)
        {
            return false;
        }

        if (networkType != taskInfo.networkType)
        {
            return false;
        }

        if (periodic != taskInfo.periodic)
        {
            return false;
        }

        if (maxExecutionDelay != taskInfo.maxExecutionDelay)
        {
            return false;
        }

        if (requiresCharging != taskInfo.requiresCharging)
        {
            return false;
        }

        if (dedicatedSchedule != taskInfo.dedicatedSchedule)
        {
            return false;
        }

        if (persisted != taskInfo.persisted)
        {
            return false;
        }

        if (action != null ? !action.equals(taskInfo.action) : taskInfo.action != null)
        {
            return false;
        }

        if (description != null ? !description.equals(taskInfo.description) : taskInfo.description != null)
        {
            return false;
        }

        if (extras != null ? !extras.equals(taskInfo.extras) : taskInfo.extras != null)
        {
            return false;
        }

        if (taskType != null ? !taskType.equals(taskInfo.taskType) : taskInfo.taskType != null)
        {
            return false;
        }

        if (alarmReceivingClass != null ? !alarmReceivingClass.equals(taskInfo.alarmReceivingClass) : taskInfo.alarmReceivingClass != null)
        {
            return false;
        }

        if (jobServiceClass != null ? !jobServiceClass.equals(taskInfo.jobServiceClass) : taskInfo.jobServiceClass != null)
        {
            return false;
        }

        return periodFlex != null ? periodFlex.equals(taskInfo.periodFlex) : taskInfo.periodFlex == null;

    }

    public String getDescription()
    {
        return description;
    }

    public Class<?> getAlarmReceivingClass()
    {
        return alarmReceivingClass;
    }

    @BackoffPolicy
    public int getBackoffPolicy()
    {
        return backoffPolicy;
    }

    @Override
    public int hashCode()
    {
        // Starts from id and folds in every field with the multiplier 31, longs by XOR of their
        // high and low halves and booleans as 1 or 0; e.g. id 2 with interval 5000 gives 31 * 2 +
        // 5000 = 5062 after the second step.
        int result = id;
        result = 31 * result + (int) (interval ^ (interval >>> 32));
        result = 31 * result + (int) (latency ^ (latency >>> 32));
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        result = 31 * result + (taskType != null ? taskType.hashCode() : 0);
        result = 31 * result + (alarmReceivingClass != null ? alarmReceivingClass.hashCode() : 0);
        result = 31 * result + alarmType;
        result = 31 * result + backoffPolicy;
        result = 31 * result + networkType;
        result = 31 * result + (periodic ? 1 : 0);
        result = 31 * result + (int) (maxExecutionDelay ^ (maxExecutionDelay >>> 32));
        result = 31 * result + (requiresCharging ? 1 : 0);
        result = 31 * result + (jobServiceClass != null ? jobServiceClass.hashCode() : 0);
        result = 31 * result + (periodFlex != null ? periodFlex.hashCode() : 0);
        result = 31 * result + (dedicatedSchedule ? 1 : 0);
        result = 31 * result + (persisted ? 1 : 0);
        return result;
    }

    @NetworkType
    public int getNetworkType()
    {
        return networkType;
    }

    public boolean isPeriodic()
    {
        return periodic;
    }

    public long getMaxExecutionDelay()
    {
        return maxExecutionDelay;
    }

    public boolean isRequiresCharging()
    {
        return requiresCharging;
    }

    public Class<?> getJobServiceClass()
    {
        return jobServiceClass;
    }

    public int getAlarmType()
    {
        return alarmType;
    }

    public String getTaskType()
    {
        return taskType;
    }

    /**
     * May return null, so callers unboxing it must check first.
     */
    public Long getPeriodFlex()
    {
        return periodFlex;
    }

    public boolean isDedicatedSchedule()
    {
        return dedicatedSchedule;
    }

    public boolean isPersisted()
    {
        return persisted;
    }

    @Override
    public String toString()
    {
        return "TaskInfo{"
                + "id=" + id
                + ", interval=" + interval
                + ", latency=" + latency
                + ", action='" + action + '\''
                + ", description='" + description + '\''
                + ", extras=" + extras
                + ", taskType='" + taskType + '\''
                + ", alarmReceivingClass=" + alarmReceivingClass
                + ", alarmType=" + alarmType
                + ", backoffPolicy=" + backoffPolicy
                + ", networkType=" + networkType
                + ", periodic=" + periodic
                + ", maxExecutionDelay=" + maxExecutionDelay
                + ", requiresCharging=" + requiresCharging
                + ", jobServiceClass=" + jobServiceClass
                + ", periodFlex=" + periodFlex
                + ", dedicatedSchedule=" + dedicatedSchedule
                + ", persisted=" + persisted
                + '}';
    }

    /**
     * The one place defaults are applied; e.g. a builder given only setId(7) yields type
     * OPTIMIZED, backoff BACKOFF_LINEAR, network NETWORK_NONE, periodic and charging false, and
     * all times 0.
     */
    private TaskInfo(TaskInfoBuilder builder)
    {
        this.interval = builder.interval != null ? builder.interval : 0L;
        this.latency = builder.latency != null ? builder.latency : 0L;
        this.action = builder.action;
        this.extras = builder.extras;
        this.taskType = builder.taskType != null ? builder.taskType : TaskType.OPTIMIZED;
        this.id = builder.id != null ? builder.id : 0;
        this.alarmType = builder.alarmType != null ? builder.alarmType : 0;
        this.description = builder.description;
        this.alarmReceivingClass = builder.alarmReceivingClass;
        this.backoffPolicy = builder.backoffPolicy != null ? builder.backoffPolicy : BACKOFF_LINEAR;
        this.networkType = builder.networkType != null ? builder.networkType : NETWORK_NONE;
        // periodic and requiresCharging default to false when unset.
        this.periodic = builder.periodic != null ? builder.periodic : false;
        this.maxExecutionDelay = builder.maxExecutionDelay != null ? builder.maxExecutionDelay : 0L;
        this.requiresCharging = builder.requiresCharging != null ? builder.requiresCharging : false;
        this.jobServiceClass = builder.jobServiceClass;
        this.periodFlex = builder.periodFlex;
        this.dedicatedSchedule = builder.dedicatedSchedule;
        this.persisted = builder.persisted;
    }

    /**
     * Each setter stores its value and returns the builder for chaining; build may be called more
     * than once, each call making a new TaskInfo from the current values.
     */
    public static class TaskInfoBuilder
    {
        /**
         * Wrappers are null until set, which lets the constructor tell an unset value from a set 0
         * or false; every setter but setPeriodFlex takes a primitive, so once set these cannot
         * return to null.
         */
        private Long interval;

        private Long latency;

        private String action;

        private Extras extras;

        private String taskType;

        private Class<?> alarmReceivingClass;

        private Integer alarmType;

        private Integer backoffPolicy;

        private Integer id;

        private Integer networkType;

        private Long maxExecutionDelay;

        private Class<?> jobServiceClass;

        private Boolean periodic;

        private Boolean requiresCharging;

        private boolean persisted;

        private String description;

        private Long periodFlex;

        private boolean dedicatedSchedule;

        public TaskInfoBuilder setInterval(long interval)
        {
            this.interval = interval;
            return this;
        }

        public TaskInfoBuilder setLatency(long latency)
        {
            this.latency = latency;
            return this;
        }

        public TaskInfoBuilder setNetworkType(@NetworkType int networkType)
        {
            this.networkType = networkType;
            return this;
        }

        public TaskInfoBuilder setAlarmType(int alarmType)
        {
            this.alarmType = alarmType;
            return this;
        }

        public TaskInfoBuilder setAction(String action)
        {
            this.action = action;
            return this;
        }

        public TaskInfoBuilder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public TaskInfoBuilder setMaxExecutionDelay(long maxExecutionDelay)
        {
            this.maxExecutionDelay = maxExecutionDelay;
            return this;
        }

        public TaskInfoBuilder setPersisted(boolean persisted)
        {
            this.persisted = persisted;
            return this;
        }

        public TaskInfoBuilder setAlarmReceivingClass(Class<?> alarmReceivingClass)
        {
            this.alarmReceivingClass = alarmReceivingClass;
            return this;
        }

        public TaskInfoBuilder setBackoffPolicy(@BackoffPolicy int backoffPolicy)
        {
            this.backoffPolicy = backoffPolicy;
            return this;
        }

        public TaskInfoBuilder setTaskType(@TaskType String taskType)
        {
            this.taskType = taskType;
            return this;
        }

        public TaskInfoBuilder setExtras(Extras extras)
        {
            this.extras = extras;
            return this;
        }

        public TaskInfoBuilder setRequiresCharging(boolean requiresCharging)
        {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public TaskInfoBuilder setDedicatedSchedule(boolean dedicatedSchedule)
        {
            this.dedicatedSchedule = dedicatedSchedule;
            return this;
        }

        public TaskInfoBuilder setId(int id)
        {
            this.id = id;
            return this;
        }

        public TaskInfoBuilder setJobServiceClass(Class<?> jobServiceClass)
        {
            this.jobServiceClass = jobServiceClass;
            return this;
        }

        public TaskInfoBuilder setPeriodic(boolean periodic)
        {
            this.periodic = periodic;
            return this;
        }

        /**
         * Accepts null, which clears a flex set earlier.
         */
        public TaskInfoBuilder setPeriodFlex(Long periodFlex)
        {
            this.periodFlex = periodFlex;
            return this;
        }

        public TaskInfo build()
        {
            return new TaskInfo(this);
        }
    }

    /**
     * BACKOFF_LINEAR is the default backoff policy.
     */
    public static final int BACKOFF_LINEAR = 0;
    public static final int BACKOFF_EXPONENTIAL = 1;

    /**
     * Kept only in source; marks ints meant to hold one of the BACKOFF_ constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BackoffPolicy
    {
    }

    /**
     * NETWORK_NONE is the default network type.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_ANY = 1;
    public static final int NETWORK_UNMETERED = 2;
    public static final int NETWORK_CONNECTED = 3;

    /**
     * Kept only in source; marks ints meant to hold one of the NETWORK_ constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetworkType
    {

    }
}
