package com.nornera.android.core.log;

import android.util.Log;

import com.nornera.android.core.CoreInfo;

/**
 * Messages meant for the developer of the host app, under one tag. Information is written only
 * while logging is enabled; warnings and errors always are.
 */
public final class DevLogger
{
    static final String TAG = "InLoco";

    private DevLogger()
    {
    }

    public static void i(String message)
    {
        if (CoreInfo.isLoggingEnabled())
        {
            Log.i(TAG, message);
        }
    }

    public static void w(String message)
    {
        Log.w(TAG, message);
    }

    public static void w(String message, Throwable throwable)
    {
        Log.w(TAG, message, throwable);
    }

    public static void e(String message)
    {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable)
    {
        Log.e(TAG, message, throwable);
    }
}
