/*
 * Adapts a handle(Throwable) callback to Processor by calling it and returning null.
 */
package com.nornera.android.core.private_;

public abstract class ErrorProcessor implements Processor<Throwable, Void>
{
    public Void process(Throwable error)
    {
        handle(error);
        return null;
    }

    public abstract void handle(Throwable error);
}
