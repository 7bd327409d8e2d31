package com.nornera.android.core.util;

import android.content.Context;

public final class ContextUtils
{
    private ContextUtils()
    {
    }

    public static boolean isAvailable(Context context)
    {
        return context != null;
    }
}
