package com.nornera.android.core;

import android.content.Context;

/**
 * Process-wide holder of the application context, set by every component that receives a context
 * and read by those that do not.
 */
public final class AppContext
{
    private static volatile Context context;

    private AppContext()
    {
    }

    /**
     * Keeps the application context of the given one; a null context leaves the stored one as it
     * is.
     */
    public static void setContext(Context newContext)
    {
        if (newContext != null)
        {
            Context applicationContext = newContext.getApplicationContext();
            context = applicationContext != null ? applicationContext : newContext;
        }
    }

    /**
     * Null until the first setContext.
     */
    public static Context get()
    {
        return context;
    }
}
