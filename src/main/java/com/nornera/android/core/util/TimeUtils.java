package com.nornera.android.core.util;

import android.os.SystemClock;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;

/**
 * Calendar helpers and checks between two readings of the same clock.
 */
public final class TimeUtils
{
    /**
     * Readings this close are taken as the same moment.
     */
    static final long NEAR_MILLIS = 1000;

    private TimeUtils()
    {
    }

    /**
     * True when more than maxAge passed from last to now.
     */
    public static boolean isOlderThan(long last, long now, long maxAge)
    {
        return now - last > maxAge;
    }

    /**
     * True when the earlier reading is ahead of the later one, as after a reboot resets elapsed
     * realtime.
     */
    public static boolean isTimeInconsistent(long last, long now)
    {
        return last > now;
    }

    /**
     * True when current follows previous by no more than window.
     */
    public static boolean isWithinWindow(long previous, long current, long window)
    {
        return current >= previous && current - previous <= window;
    }

    public static boolean isNear(long first, long second)
    {
        return Math.abs(second - first) <= NEAR_MILLIS;
    }

    /**
     * Converts a future or past elapsed realtime into wall-clock time.
     */
    public static long elapsedRealtimeToTimestamp(long elapsedRealtime)
    {
        return System.currentTimeMillis() + (elapsedRealtime - SystemClock.elapsedRealtime());
    }

    public static Calendar now()
    {
        return Calendar.getInstance();
    }

    public static Calendar toCalendar(long timestamp)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar;
    }

    /**
     * Today at the given hour and minute.
     */
    public static Calendar toCalendar(int hourOfDay, int minute)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Calendar addDays(Calendar calendar, int days)
    {
        Calendar result = (Calendar) calendar.clone();
        result.add(Calendar.DAY_OF_MONTH, days);
        return result;
    }

    public static Calendar max(Calendar first, Calendar second)
    {
        return first.compareTo(second) >= 0 ? first : second;
    }

    public static int hourOfDay(long timestamp)
    {
        return toCalendar(timestamp).get(Calendar.HOUR_OF_DAY);
    }

    public static int getCurrentHour()
    {
        return now().get(Calendar.HOUR_OF_DAY);
    }

    public static String format(Calendar calendar, DateFormat format)
    {
        synchronized (format)
        {
            return format.format(calendar.getTime());
        }
    }

    /**
     * Null when the text does not match the format.
     */
    public static Calendar parse(String text, DateFormat format)
    {
        try
        {
            synchronized (format)
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(format.parse(text));
                return calendar;
            }
        }
        catch (ParseException e)
        {
            return null;
        }
    }
}
