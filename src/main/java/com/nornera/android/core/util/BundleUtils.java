package com.nornera.android.core.util;

import android.os.Bundle;
import android.os.PersistableBundle;

import com.nornera.android.core.private_.Extras;

import java.util.Map;

/**
 * Copies task extras into Android bundles. Values of a type a bundle cannot hold are left out.
 */
public final class BundleUtils
{
    private BundleUtils()
    {
    }

    public static Bundle toBundle(Extras extras)
    {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : extras.getMapping().entrySet())
        {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String)
            {
                bundle.putString(key, (String) value);
            }
            else if (value instanceof Integer)
            {
                bundle.putInt(key, (Integer) value);
            }
            else if (value instanceof Long)
            {
                bundle.putLong(key, (Long) value);
            }
            else if (value instanceof Double)
            {
                bundle.putDouble(key, (Double) value);
            }
            else if (value instanceof Boolean)
            {
                bundle.putBoolean(key, (Boolean) value);
            }
        }
        return bundle;
    }

    public static PersistableBundle toPersistableBundle(Extras extras)
    {
        PersistableBundle bundle = new PersistableBundle();
        for (Map.Entry<String, Object> entry : extras.getMapping().entrySet())
        {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String)
            {
                bundle.putString(key, (String) value);
            }
            else if (value instanceof Integer)
            {
                bundle.putInt(key, (Integer) value);
            }
            else if (value instanceof Long)
            {
                bundle.putLong(key, (Long) value);
            }
            else if (value instanceof Double)
            {
                bundle.putDouble(key, (Double) value);
            }
            else if (value instanceof Boolean)
            {
                bundle.putBoolean(key, (Boolean) value);
            }
        }
        return bundle;
    }
}
