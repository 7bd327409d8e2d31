/*
 * Mutable settings for one dispatch, defaulting to zero, false or null. Every dispatcher here
 * reads the delay, but only TaskExecutor reads the timeout, period and error callback. The
 * immediate flag means run inline when already on the target thread, and each dispatcher decides
 * what that thread is.
 */
package com.nornera.android.core.private_;

public class TaskOptions
{
    private long delayMillis = 0;
    private long timeoutMillis = 0;
    private long periodMillis = 0;
    private ErrorCallback errorCallback = null;
    private boolean immediateIfMainThread = false;

    public interface ErrorCallback
    {
        public void onError(Throwable throwable);
    }

    /**
     * Shortcut for options with only the immediate flag set and every other setting at its
     * default.
     */
    public static TaskOptions mainThreadImmediate()
    {
        TaskOptions options = new TaskOptions();
        options.setImmediateIfMainThread(true);
        return options;
    }

    public long getDelayMillis()
    {
        return delayMillis;
    }

    public long getTimeoutMillis()
    {
        return timeoutMillis;
    }

    public long getPeriodMillis()
    {
        return periodMillis;
    }

    public ErrorCallback getErrorCallback()
    {
        return errorCallback;
    }

    public boolean isImmediateIfMainThread()
    {
        return immediateIfMainThread;
    }

    public void setDelayMillis(long delayMillis)
    {
        this.delayMillis = delayMillis;
    }

    public void setTimeoutMillis(long timeoutMillis)
    {
        this.timeoutMillis = timeoutMillis;
    }

    public void setPeriodMillis(long periodMillis)
    {
        this.periodMillis = periodMillis;
    }

    public void setErrorCallback(ErrorCallback errorCallback)
    {
        this.errorCallback = errorCallback;
    }

    public void setImmediateIfMainThread(boolean immediateIfMainThread)
    {
        this.immediateIfMainThread = immediateIfMainThread;
    }
}
