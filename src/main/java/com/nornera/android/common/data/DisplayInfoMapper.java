/*
 * Flattens a DisplayInfo into a map under the keys did, dres and dden. A null input yields an
 * empty map, so DeviceInfoEvent can merge it without a check.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DisplayInfoMapper
{
    public static Map<String, Serializable> toMap(DisplayInfo displayInfo)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();

        if(displayInfo != null)
        {
            MapUtils.put(map, "did", displayInfo.getDisplayId());
            MapUtils.put(map, "dres", displayInfo.getResolution());
            MapUtils.put(map, "dden", displayInfo.getDensity());
        }

        return map;
    }
}
