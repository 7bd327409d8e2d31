/*
 * Dispatches runnables onto the SharedLooper thread through a Handler. A task runs inline only
 * when the immediate flag is set and the caller is already on that looper; otherwise it is posted
 * with the option's delay.
 */
package com.nornera.android.core.private_;

import android.os.Handler;
import android.os.Looper;

public class LooperExecutor implements Dispatcher
{

    private Handler handler;

    public LooperExecutor()
    {
        handler = new Handler(SharedLooper.getLooper());
    }

    @Override
    public void execute(Runnable runnable)
    {
        execute(runnable, new TaskOptions());
    }

    @Override
    public void execute(Runnable runnable, final TaskOptions taskOptions)
    {
        if (taskOptions.isImmediateIfMainThread() && isOnLooperThread())
        {
            runnable.run();
        }
        else
        {
            handler.postDelayed(runnable, taskOptions.getDelayMillis());
        }
    }

    private boolean isOnLooperThread()
    {
        return SharedLooper.getLooper().equals(Looper.myLooper());
    }
}
