/*
 * Flattens a ConfigurationInfo into a map under the keys aen, adien and lang. A null input yields
 * an empty map, so the merge in DeviceInfoEvent needs no null check.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ConfigurationInfoMapper
{
    public static Map<String, Serializable> toMap(ConfigurationInfo configurationInfo)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();

        if(configurationInfo != null)
        {
            MapUtils.put(map, "aen", configurationInfo.getAccessibilityEnabled());
            MapUtils.put(map, "adien", configurationInfo.getAccessibilityDisplayInversionEnabled());
            MapUtils.put(map, "lang", configurationInfo.getLanguage());
        }

        return map;
    }
}
