package com.nornera.android.core.util;

public final class CompareUtils
{
    private CompareUtils()
    {
    }

    public static int compare(long first, long second)
    {
        return first < second ? -1 : (first == second ? 0 : 1);
    }
}
