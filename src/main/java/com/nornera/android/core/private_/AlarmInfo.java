/*
 * Immutable description of one alarm: request code, delays, action, receiver class, description,
 * extras and alarm type. Instances come from the Builder, from fromRequest copying a TaskInfo, or
 * from SerializableAlarmInfo rebuilding one after JSON. All eight fields take part in equals,
 * hashCode and toString, so two alarms with the same settings compare equal and hash alike.
 */
package com.nornera.android.core.private_;

public class AlarmInfo
{
    private int code;
    private long latency;
    private long interval;

    private Extras extras;
    private String action;
    private Class<?> receiverClass;
    private String description;
    private int alarmType;

    public AlarmInfo(Builder builder)
    {
        code = builder.code;
        // The Builder keeps latency and interval boxed so that unset means null; both become 0
        // here, so an unset interval makes the alarm one-shot.
        latency = builder.latency != null ? builder.latency : 0;
        interval = builder.interval != null ? builder.interval : 0;
        action = builder.action;
        receiverClass = builder.receiverClass;
        description = builder.description;
        // The same Extras reference the Builder held is stored, not a copy made here.
        extras = builder.extras;
        alarmType = builder.alarmType;
    }

    public int getCode()
    {
        return code;
    }

    public String getAction()
    {
        return action;
    }

    public Class<?> getReceiverClass()
    {
        return receiverClass;
    }

    public String getDescription()
    {
        return description;
    }

    public long getInterval()
    {
        return interval;
    }

    public long getLatency()
    {
        return latency;
    }

    public Extras getExtras()
    {
        return extras;
    }

    public int getAlarmType()
    {
        return alarmType;
    }

    /**
     * Primitive fields are compared first and the reference fields null-safely, so two null
     * actions count as equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof AlarmInfo)) return false;

        AlarmInfo alarmInfo = (AlarmInfo) o;

        if (code != alarmInfo.code) return false;
        if (latency != alarmInfo.latency) return false;
        if (interval != alarmInfo.interval) return false;
        if (alarmType != alarmInfo.alarmType) return false;
        if (action != null ? !action.equals(alarmInfo.action) : alarmInfo.action != null)
            return false;
        if (receiverClass != null ? !receiverClass.equals(alarmInfo.receiverClass) : alarmInfo.receiverClass != null)
            return false;
        if (description != null ? !description.equals(alarmInfo.description) : alarmInfo.description != null)
            return false;
        return extras != null ? extras.equals(alarmInfo.extras) : alarmInfo.extras == null;

    }

    /**
     * Uses the usual 31-multiplier chain; each long is folded to an int by XOR of its high and low
     * 32 bits, so a latency of 5000 contributes 5000.
     */
    @Override
    public int hashCode()
    {
        int result = code;
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (receiverClass != null ? receiverClass.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (latency ^ (latency >>> 32));
        result = 31 * result + (int) (interval ^ (interval >>> 32));
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        result = 31 * result + alarmType;
        return result;
    }

    @Override
    public String toString()
    {
        return "AlarmInfo{" +
                "code=" + code +
                ", action='" + action + '\'' +
                ", receiverClass=" + receiverClass +
                ", description='" + description + '\'' +
                ", latency=" + latency +
                ", interval=" + interval +
                ", extras=" + extras +
                ", alarmType=" + alarmType +
                '}';
    }

    /**
     * Only a strictly positive interval counts as periodic; 0, the value of an unset interval, and
     * any negative value mean a single alarm.
     */
    public boolean isPeriodic()
    {
        return interval > 0;
    }

    /**
     * Fields left unset keep their defaults: 0 for the ints, null for the references and the boxed
     * delays.
     */
    public static class Builder
    {
        private int code;
        private Long interval;
        private Long latency;
        private String action;
        private String description;
        private Class<?> receiverClass;
        private int alarmType;
        private Extras extras;

        /**
         * Each call builds a new AlarmInfo from the current values, so one Builder can produce
         * several alarms.
         */
        public AlarmInfo build()
        {
            return new AlarmInfo(this);
        }

        public Builder setCode(int code)
        {
            this.code = code;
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

        public Builder setExtras(Extras extras)
        {
            this.extras = extras;
            return this;
        }

        public Builder setAction(String action)
        {
            this.action = action;
            return this;
        }

        public Builder setReceiverClass(Class<?> receiverClass)
        {
            this.receiverClass = receiverClass;
            return this;
        }

        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public Builder setAlarmType(int alarmType)
        {
            this.alarmType = alarmType;
            return this;
        }
    }


    /**
     * Maps the TaskInfo id to the alarm code and the alarm receiving class to the receiver class;
     * the other fields carry over by name.
     */
    public static AlarmInfo fromRequest(TaskInfo request)
    {
        return new Builder()
                .setCode(request.getId())
                .setInterval(request.getInterval())
                .setLatency(request.getLatency())
                .setAction(request.getAction())
                .setDescription(request.getDescription())
                .setReceiverClass(request.getAlarmReceivingClass())
                .setExtras(request.getExtras())
                .setAlarmType(request.getAlarmType())
                .build();
    }
}
