/*
 * Runs a Runnable, either with default behaviour or shaped by TaskOptions such as delay and
 * timeout.
 */
package com.nornera.android.core.private_;

public interface Dispatcher
{
    public void execute(Runnable runnable);

    public void execute(Runnable runnable, TaskOptions taskOptions);
}
