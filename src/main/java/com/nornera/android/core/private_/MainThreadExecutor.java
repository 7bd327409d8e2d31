/*
 * Dispatches onto the main looper. With the immediate flag set and the caller on the main thread
 * the task runs inline; otherwise it is posted with the option's delay, and timeout and error
 * callback are not read.
 */
package com.nornera.android.core.private_;

import android.os.Handler;
import android.os.Looper;

import com.nornera.android.core.util.Validator;

public class MainThreadExecutor implements Dispatcher
{

    private Handler handler;

    public MainThreadExecutor()
    {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void execute(Runnable runnable)
    {
        execute(runnable, new TaskOptions());
    }

    @Override
    public void execute(Runnable runnable, final TaskOptions taskOptions)
    {
        if (taskOptions.isImmediateIfMainThread() && Validator.isMainThread())
        {
            runnable.run();
        }
        else
        {
            handler.postDelayed(runnable, taskOptions.getDelayMillis());
        }
    }
}
