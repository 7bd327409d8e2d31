package com.nornera.android.core.util;

public final class ObjectUtils
{
    private ObjectUtils()
    {
    }

    public static boolean equals(Object first, Object second)
    {
        return first == null ? second == null : first.equals(second);
    }
}
