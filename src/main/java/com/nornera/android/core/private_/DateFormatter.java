/*
 * Formats dates as ISO 8601 timestamps with milliseconds and as UTC hour keys, using shared static
 * SimpleDateFormat instances. Those formatters hold mutable state, so each pattern has two copies:
 * the main thread uses its own copy without locking, and every other thread goes through a copy
 * guarded by a class-level lock.
 */
package com.nornera.android.core.private_;

import android.annotation.SuppressLint;

import com.nornera.android.core.util.Validator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter
{
    private static final SimpleDateFormat isoFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ENGLISH);

    private static final SimpleDateFormat isoFormatOnMainThread =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ENGLISH);

    private static final SimpleDateFormat hourFormat =
            new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);

    private static final SimpleDateFormat hourFormatOnMainThread =
            new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);

    static
    {
        // Only the hour formatters are pinned to UTC; the ISO formatters keep the default zone and
        // print its offset.
        hourFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        hourFormatOnMainThread.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @SuppressLint("ObsoleteSdkInt")
    public static String formatIso8601(Date date)
    {
        String dateStr = format(date, isoFormat, isoFormatOnMainThread);
        if (!Validator.isAboveOrEqualsToAndroid18())
        {
            // Below API 18 a trailing four-digit offset gets a colon, so "+0200" becomes "+02:00".
            dateStr = dateStr.replaceAll("(\\d\\d)(\\d\\d)$", "$1:$2");
        }
        return dateStr;
    }

    public Date now()
    {
        // now reads the time through the instance method currentTimeMillis, so overriding that
        // method also changes what now returns.
        return new Date(currentTimeMillis());
    }

    public static String formatHour(long timeInMillis)
    {
        Date date = new Date(timeInMillis);
        return format(date, hourFormat, hourFormatOnMainThread);
    }

    public long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    public static String format(Date date, DateFormat defaultFormatter, DateFormat mainThreadFormatter)
    {
        return Validator.isMainThread()
                ? mainThreadFormatter.format(date)
                : synchronizedCall(date, defaultFormatter);
    }

    private static String synchronizedCall(Date date, DateFormat formatter)
    {
        synchronized (DateFormatter.class)
        {
            return formatter.format(date);
        }
    }
}
