package com.nornera.android.core.private_;

import java.util.concurrent.Future;

/**
 * Handle of a request started by RequestExecutor; cancelling it drops the request and its
 * callback.
 */
public class RequestTracker
{
    private final Future<?> execution;

    private RequestTracker(Future<?> execution)
    {
        this.execution = execution;
    }

    public static RequestTracker of(Future<?> execution)
    {
        return new RequestTracker(execution);
    }

    public void cancel()
    {
        execution.cancel(true);
    }
}
