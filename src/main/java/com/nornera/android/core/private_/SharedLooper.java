package com.nornera.android.core.private_;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The looper of the SDK's own thread, started on first use.
 */
public final class SharedLooper
{
    private static volatile Looper looper;

    private SharedLooper()
    {
    }

    public static Looper getLooper()
    {
        if (looper == null)
        {
            synchronized (SharedLooper.class)
            {
                if (looper == null)
                {
                    HandlerThread thread = new HandlerThread("NorneRaLooper");
                    thread.start();
                    looper = thread.getLooper();
                }
            }
        }
        return looper;
    }
}
