package com.nornera.android.core.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between JSON objects and maps of serializable values; nested objects become maps and
 * arrays become lists, and back.
 */
public final class JsonUtils
{
    private JsonUtils()
    {
    }

    public static HashMap<String, Serializable> toMap(JSONObject json) throws JSONException
    {
        HashMap<String, Serializable> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            Serializable value = fromJsonValue(json.opt(key));
            if (value != null)
            {
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * Null values are left out.
     */
    public static JSONObject toJsonObject(Map<String, ? extends Serializable> map)
    {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ? extends Serializable> entry : map.entrySet())
        {
            try
            {
                json.putOpt(entry.getKey(), toJsonValue(entry.getValue()));
            }
            catch (JSONException ignored)
            {
                // A value org.json rejects, such as NaN, is left out.
            }
        }
        return json;
    }

    private static Serializable fromJsonValue(Object value) throws JSONException
    {
        if (value instanceof JSONObject)
        {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray)
        {
            JSONArray array = (JSONArray) value;
            ArrayList<Serializable> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
            {
                list.add(fromJsonValue(array.opt(i)));
            }
            return list;
        }
        if (value == null || value == JSONObject.NULL)
        {
            return null;
        }
        return (Serializable) value;
    }

    @SuppressWarnings("unchecked")
    private static Object toJsonValue(Object value)
    {
        if (value instanceof Map)
        {
            return toJsonObject((Map<String, ? extends Serializable>) value);
        }
        if (value instanceof Collection)
        {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value)
            {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return value;
    }
}
