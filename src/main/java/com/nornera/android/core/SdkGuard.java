package com.nornera.android.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Switch that receivers, services and public calls check before doing any work. It starts off, is
 * turned on by InLoco.init and off by InLoco.disable.
 */
public final class SdkGuard
{
    private static final AtomicBoolean enabled = new AtomicBoolean(false);

    private SdkGuard()
    {
    }

    public static boolean isEnabled()
    {
        return enabled.get();
    }

    public static void setEnabled(boolean value)
    {
        enabled.set(value);
    }
}
