package com.nornera.android.core.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named looper thread whose uncaught errors go to the given handler. Work is posted to it in
 * order once it has started.
 */
public class WorkerThread extends HandlerThread
{
    private volatile Handler handler;

    public WorkerThread(String name, Thread.UncaughtExceptionHandler exceptionHandler)
    {
        super(name);
        setUncaughtExceptionHandler(exceptionHandler);
    }

    public Handler getHandler()
    {
        if (handler == null)
        {
            synchronized (this)
            {
                if (handler == null)
                {
                    handler = new Handler(getLooper());
                }
            }
        }
        return handler;
    }

    public void post(Runnable runnable)
    {
        getHandler().post(runnable);
    }
}
