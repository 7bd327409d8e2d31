package com.nornera.android.core.util;

import java.util.List;

public final class StringMatcher
{
    private StringMatcher()
    {
    }

    /**
     * True when the text contains any of the markers.
     */
    public static boolean matchesAny(String text, List<String> markers)
    {
        if (text == null || markers == null)
        {
            return false;
        }
        for (String marker : markers)
        {
            if (marker != null && text.contains(marker))
            {
                return true;
            }
        }
        return false;
    }
}
