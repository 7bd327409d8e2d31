/*
 * Formats dates as compact eight-digit year-month-day strings, or with an added time and numeric
 * zone offset, and parses either form through DateParser with both patterns.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.util.DateParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CompactDateFormats
{
    private static final String compactDatePattern = "yyyyMMdd";
    private static final String compactDateTimePattern = "yyyyMMdd'T'HHmmssZ";

    /**
     * A new SimpleDateFormat per call means no formatter is shared between threads; it formats in
     * the default time zone.
     */
    public static String formatDate(Date date)
    {
        return new SimpleDateFormat(compactDatePattern, Locale.ENGLISH).format(date);
    }

    public static String formatDateTime(Date date)
    {
        return new SimpleDateFormat(compactDateTimePattern, Locale.ENGLISH).format(date);
    }

    public static Date parseDate(String dateString)
    {
        return DateParser.parse(dateString, getParsePatterns());
    }

    public static String[] getParsePatterns()
    {
        return new String[]{
                compactDatePattern,
                compactDateTimePattern
        };
    }
}
