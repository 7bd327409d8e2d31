/*
 * Holds string-keyed values for a task, filled from a map or from an Android Bundle or
 * PersistableBundle. Values are stored as given, without conversion, and two instances are equal
 * when their maps hold equal entries.
 */
package com.nornera.android.core.private_;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.PersistableBundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Extras
{
    private final Map<String, Object> mapping;

    public Map<String, Object> getMapping()
    {
        // Returns the backing map itself, not a copy, so changes made through it alter this
        // object, its equality and its hash.
        return mapping;
    }

    public Extras()
    {
        this.mapping = new HashMap<>();
    }

    public int size()
    {
        return mapping.size();
    }

    public Set<String> keys()
    {
        // A live view of the backing map's keys, not a snapshot.
        return mapping.keySet();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Extras that = (Extras) o;

        return mapping != null ? mapping.equals(that.mapping) : that.mapping == null;

    }

    @Override
    public int hashCode()
    {
        return mapping != null ? mapping.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return "ExtrasBundle{"
                + "mapping=" + mapping
                + '}';
    }

    public Object get(String key)
    {
        return mapping.get(key);
    }

    public Extras(Map<String, Object> mapping)
    {
        // Copies the entries into a new HashMap, so later changes to the argument do not reach
        // this object; the values themselves are shared.
        this.mapping = new HashMap<>(mapping);
    }

    private void putAll(BaseBundle fromBundle)
    {
        // Both bundle kinds extend BaseBundle, so this one helper serves both constructors; nested
        // bundles and arrays are stored unchanged.
        Set<String> keys = fromBundle.keySet();
        for (String key : keys)
        {
            Object value = fromBundle.get(key);

            mapping.put(key, value);
        }
    }

    public Extras(Bundle fromBundle)
    {
        this();
        putAll(fromBundle);
    }

    public Extras(PersistableBundle persistableBundle)
    {
        this();
        putAll(persistableBundle);
    }
}
