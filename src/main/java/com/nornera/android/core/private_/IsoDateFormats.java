/*
 * Holds ISO 8601 style date patterns and parses a string through DateParser against the date-only,
 * full date-time and no-seconds forms.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.util.DateParser;

import java.util.Date;

public class IsoDateFormats
{
    /**
     * Date and Time formats based on ISO 8601
     */
    public static final String datePattern = "yyyy-MM-dd";
    /**
     * Both date-time patterns end in a zone offset and differ only in the seconds field.
     */
    public static final String dateTimePattern = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
    public static final String dateTimeNoSecondsPattern = "yyyy-MM-dd'T'HH:mmZZZZZ";

    public static Date parseDate(String dateString)
    {
        return DateParser.parse(dateString, getParsePatterns());
    }

    public static String[] getParsePatterns()
    {
        return new String[]{
                datePattern,
                dateTimePattern,
                dateTimeNoSecondsPattern
        };
    }
}
