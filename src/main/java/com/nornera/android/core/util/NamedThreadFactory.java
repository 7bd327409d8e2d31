package com.nornera.android.core.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread with the prefix and a counter, so a pool can recognise its own threads.
 */
public class NamedThreadFactory implements ThreadFactory
{
    private final String prefix;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String prefix)
    {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable)
    {
        return new Thread(runnable, prefix + "-" + count.incrementAndGet());
    }
}
