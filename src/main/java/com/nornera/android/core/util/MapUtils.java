package com.nornera.android.core.util;

import java.io.Serializable;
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

    /**
     * Values are serializable at run time, as the lists and maps of event properties are, even when
     * their declared type is not.
     */
    public static void put(Map<String, ? super Serializable> map, String key, Object value)
    {
        map.put(key, (Serializable) value);
    }

    /**
     * Leaves the key out when the value is null.
     */
    public static void putIfNotNull(Map<String, ? super Serializable> map, String key, Object value)
    {
        if (value != null)
        {
            put(map, key, value);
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
