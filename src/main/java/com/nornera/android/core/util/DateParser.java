package com.nornera.android.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateParser
{
    private DateParser()
    {
    }

    /**
     * Tries the patterns in order; null when none matches.
     */
    public static Date parse(String text, String[] patterns)
    {
        if (text == null)
        {
            return null;
        }
        for (String pattern : patterns)
        {
            try
            {
                return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
            }
            catch (ParseException ignored)
            {
                // next pattern
            }
        }
        return null;
    }
}
