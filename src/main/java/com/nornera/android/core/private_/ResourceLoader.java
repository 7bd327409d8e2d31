package com.nornera.android.core.private_;

import android.content.Context;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the host app's resources by name. Each key names its resource type: "string", "bool" or
 * "array" (a string array, read as a list); keys without a resource are left out.
 */
public final class ResourceLoader
{
    private ResourceLoader()
    {
    }

    public static Map<String, Object> loadResources(Context context, Map<String, String> keyTypes)
    {
        Map<String, Object> values = new HashMap<>();
        Resources resources = context.getResources();
        for (Map.Entry<String, String> keyType : keyTypes.entrySet())
        {
            String type = keyType.getValue();
            int id = resources.getIdentifier(keyType.getKey(), type, context.getPackageName());
            if (id == 0)
            {
                continue;
            }
            if ("bool".equals(type))
            {
                values.put(keyType.getKey(), resources.getBoolean(id));
            }
            else if ("array".equals(type))
            {
                values.put(keyType.getKey(), Arrays.asList(resources.getStringArray(id)));
            }
            else
            {
                values.put(keyType.getKey(), resources.getString(id));
            }
        }
        return values;
    }
}
