package com.nornera.android.core.util;

/**
 * Shapes of what ObjectCache can hold in place of a constructor call.
 */
public final class Lookup
{
    private Lookup()
    {
    }

    /**
     * A ready instance.
     */
    public interface Entry<T>
    {
        T get();
    }

    /**
     * Builds an instance from the constructor's arguments.
     */
    public interface Factory<T>
    {
        T create(Object... arguments);
    }
}
