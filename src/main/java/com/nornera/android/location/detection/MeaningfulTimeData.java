package com.nornera.android.location.detection;

/**
 * A time of day, hour and minute, at which a visit is likely; equal times are equal.
 */
public class MeaningfulTimeData
{
    private final int hour;

    private final int minute;

    public MeaningfulTimeData(int hour, int minute)
    {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour()
    {
        return hour;
    }

    public int getMinute()
    {
        return minute;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MeaningfulTimeData that = (MeaningfulTimeData) o;

        return hour == that.hour && minute == that.minute;
    }

    @Override
    public int hashCode()
    {
        return 31 * hour + minute;
    }

    @Override
    public String toString()
    {
        return "MeaningfulTimeData{" +
                "hour=" + hour +
                ", minute=" + minute +
                '}';
    }
}
