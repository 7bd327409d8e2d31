package com.nornera.android.core.util;

/**
 * Runs a callback on a worker thread after a delay, unless cancelled first. Starting again replaces
 * the pending run.
 */
public class CancelableTimer
{
    private final WorkerThread thread;
    private final TimerCallback callback;

    public CancelableTimer(WorkerThread thread, TimerCallback callback)
    {
        this.thread = thread;
        this.callback = callback;
    }

    public void start(long delayMillis)
    {
        thread.getHandler().removeCallbacks(callback);
        thread.getHandler().postDelayed(callback, delayMillis);
    }

    public void cancel()
    {
        callback.cancel();
        thread.getHandler().removeCallbacks(callback);
    }
}
