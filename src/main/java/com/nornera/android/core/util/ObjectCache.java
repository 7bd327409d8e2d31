package com.nornera.android.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Instances and factories registered by class, consulted before a class builds its own instance.
 */
public final class ObjectCache
{
    private static final Map<Class<?>, Lookup.Entry<?>> entries = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Lookup.Factory<?>> factories = new ConcurrentHashMap<>();

    private ObjectCache()
    {
    }

    /**
     * Null when nothing is registered for the class.
     */
    @SuppressWarnings("unchecked")
    public static <T> Lookup.Entry<T> get(Class<T> cls)
    {
        return (Lookup.Entry<T>) entries.get(cls);
    }

    public static Lookup.Factory<?> getFactory(Class<?> cls)
    {
        return factories.get(cls);
    }
}
