package com.nornera.android.core.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Calls onComplete once, when the count set up front has been counted down to zero.
 */
public abstract class CompletionCounter
{
    private final AtomicInteger count = new AtomicInteger();

    protected abstract void onComplete();

    public void setCount(int count)
    {
        this.count.set(count);
    }

    public void countDown()
    {
        if (count.decrementAndGet() == 0)
        {
            onComplete();
        }
    }
}
