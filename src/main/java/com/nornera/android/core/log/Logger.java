package com.nornera.android.core.log;

import android.util.Log;

import com.nornera.android.core.CoreInfo;

/**
 * Internal log: tags come from class names, and nothing is written unless logging is enabled.
 */
public final class Logger
{
    private Logger()
    {
    }

    public static String getTag(Class<?> cls)
    {
        return cls.getSimpleName();
    }

    public static void logError(String tag, String message)
    {
        if (CoreInfo.isLoggingEnabled())
        {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static void logError(String tag, String message, Throwable throwable)
    {
        if (CoreInfo.isLoggingEnabled())
        {
            Log.e(tag, String.valueOf(message), throwable);
        }
    }

    public static void logWarning(String tag, String message)
    {
        if (CoreInfo.isLoggingEnabled())
        {
            Log.w(tag, String.valueOf(message));
        }
    }
}
