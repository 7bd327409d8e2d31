package com.nornera.android.core.util;

/**
 * A value shared between callbacks, read and written under its own lock.
 */
public class ValueHolder<T>
{
    private T value;

    public synchronized T get()
    {
        return value;
    }

    public synchronized void set(T value)
    {
        this.value = value;
    }
}
