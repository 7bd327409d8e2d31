/*
 * Holds one scheduled alarm: an AlarmInfo plus two trigger times, built only through AlarmBuilder
 * and with no setters afterwards. Its id is the info's code as a string. Alarms order by
 * triggerElapsedRealtime alone, so two alarms with the same trigger compare as 0 even when equals,
 * which checks all three fields, is false.
 */
package com.nornera.android.core.private_;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Alarm implements ScheduledItem
{
    /**
     * Must be non-null for getId, getInfoId and getBackoffPolicy; equals, hashCode and toString
     * accept a null info.
     */
    private AlarmInfo info;

    /**
     * AlarmRecord stores this value under the JSON key trigger_time and triggerTime under
     * trigger_ts.
     */
    private long triggerElapsedRealtime;

    private long triggerTime;

    @Override
    public String getId()
    {
        return Integer.toString(info.getCode());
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
    public int compare(ScheduledItem alarm, ScheduledItem otherAlarm)
    {
        // Ignores this instance and uses the first argument's compareTo, so any Alarm can serve as
        // a Comparator for others.
        return compareTasks(alarm, otherAlarm);
    }

    @Override
    public int compareTo(ScheduledItem scheduledItem)
    {
        return compareByTrigger(scheduledItem);
    }

    public int getInfoId()
    {
        return info.getCode();
    }

    public AlarmInfo getInfo()
    {
        return info;
    }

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

        Alarm alarm = (Alarm) o;

        if (triggerElapsedRealtime != alarm.triggerElapsedRealtime)
        {
            return false;
        }

        if (triggerTime != alarm.triggerTime)
        {
            return false;
        }

        return info != null ? info.equals(alarm.info) : alarm.info == null;

    }

    public int getBackoffPolicy()
    {
        return info.getAlarmType();
    }

    @Override
    public int hashCode()
    {
        int result = info != null ? info.hashCode() : 0;
        // Folds each 64-bit time into 32 bits by XORing its high and low halves; it uses the same
        // three fields as equals, keeping the two consistent.
        result = 31 * result + (int) (triggerElapsedRealtime ^ (triggerElapsedRealtime >>> 32));
        result = 31 * result + (int) (triggerTime ^ (triggerTime >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "Alarm{"
                + "info=" + info
                + ", triggerElapsedRealtime=" + triggerElapsedRealtime
                + ", triggerTime=" + triggerTime
                + '}';
    }

    /**
     * Only AlarmBuilder calls this; builder times left unset stay 0 and an unset info stays null.
     */
    private Alarm(AlarmBuilder builder)
    {
        this.info = builder.info;
        this.triggerElapsedRealtime = builder.triggerElapsedRealtime;
        this.triggerTime = builder.triggerTime;
    }

    public static final int ALARM_TYPE_ONE = 0;
    public static final int ALARM_TYPE_REPEAT = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Marker
    {

    }

    public static class AlarmBuilder
    {
        private AlarmInfo info;

        private long triggerElapsedRealtime;

        private long triggerTime;

        public AlarmBuilder setInfo(AlarmInfo info)
        {
            this.info = info;
            return this;
        }

        public AlarmBuilder setTriggerTime(long triggerTime)
        {
            this.triggerTime = triggerTime;
            return this;
        }

        public AlarmBuilder setTriggerElapsedRealtime(long triggerElapsedRealtime)
        {
            this.triggerElapsedRealtime = triggerElapsedRealtime;
            return this;
        }

        public Alarm build()
        {
            return new Alarm(this);
        }
    }

    public int compareTasks(ScheduledItem alarm, ScheduledItem otherAlarm)
    {
        return alarm.compareTo(otherAlarm);
    }

    public int compareByTrigger(ScheduledItem otherAlarm)
    {
        long difference = getTriggerElapsedRealtime() - otherAlarm.getTriggerElapsedRealtime();
        // Returns the sign of the difference rather than casting it to int, which would turn a gap
        // of 2^32 into 0; e.g. 5000 against 3000 gives 2000, so 1.
        return difference < 0 ? -1 : (difference > 0 ? 1 : 0);
    }
}
