package com.nornera.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Version of the core module and the switches that decide how much it logs.
 */
public final class CoreInfo
{
    public static final String VERSION_NAME = "5.9.0";

    private static volatile boolean logEnabled;

    private CoreInfo()
    {
    }

    public static void setLogEnabled(boolean enabled)
    {
        logEnabled = enabled;
    }

    public static boolean isLoggingEnabled()
    {
        return logEnabled;
    }

    /**
     * A development environment is a debuggable build of the host app.
     */
    public static boolean isDevelopmentEnvironment()
    {
        Context context = AppContext.get();
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Debug output needs logging on and a development environment.
     */
    public static boolean isDebugEnabled()
    {
        return isLoggingEnabled() && isDevelopmentEnvironment();
    }
}
