package com.nornera.android.core.util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Helpers for the property maps of events and for the maps of values read from resources.
 */
public final class MapUtils
{
    private MapUtils()
    {
    }

    public static <V> void put(Map<String, V> map, String key, V value)
    {
        map.put(key, value);
    }

    /**
     * Leaves the key out when the value is null.
     */
    public static <V> void putIfNotNull(Map<String, V> map, String key, V value)
    {
        if (value != null)
        {
            map.put(key, value);
        }
    }

    public static String getString(Map<String, Object> map, String key)
    {
        Object value = map.get(key);
        return value != null ? String.valueOf(value) : null;
    }

    /**
     * Booleans are returned as they are and text is parsed; an absent key gives null.
     */
    public static Boolean getBoolean(Map<String, Object> map, String key)
    {
        Object value = map.get(key);
        if (value instanceof Boolean)
        {
            return (Boolean) value;
        }
        return value != null ? Boolean.valueOf(String.valueOf(value)) : null;
    }

    @SuppressWarnings("unchecked")
    public static List<String> getList(Map<String, Object> map, String key)
    {
        Object value = map.get(key);
        if (value instanceof String[])
        {
            return Arrays.asList((String[]) value);
        }
        return (List<String>) value;
    }
}
