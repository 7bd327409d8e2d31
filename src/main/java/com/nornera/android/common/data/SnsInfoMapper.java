/*
 * Turns a sensor list into a list of per-sensor maps holding name and vendor. HardwareInfoMapper
 * uses it for the snsdt entry.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnsInfoMapper
{
    private static Map<String, Serializable> toMap(SensorInfo sensorInfo)
    {
        if(sensorInfo == null)
        {
            return null;
        }

        Map<String, Serializable> toMap = new HashMap<String, Serializable>();

        MapUtils.put(toMap, "snsname", sensorInfo.getName());
        MapUtils.put(toMap, "snsvend", sensorInfo.getVendor());

        return toMap;
    }

    /**
     * A null list gives null, and an empty list gives an empty list. Null sensors are skipped, so
     * three sensors with one null give two maps.
     */
    public static ArrayList<Map<String, Serializable>> toMapList(List<SensorInfo> sensorInfoList)
    {
        if(sensorInfoList == null)
        {
            return null;
        }

        ArrayList<Map<String, Serializable>> maps = new ArrayList<Map<String, Serializable>>();

        for(SensorInfo sensorInfo : sensorInfoList)
        {
            if(sensorInfo != null)
            {
                maps.add(toMap(sensorInfo));
            }
        }

        return maps;
    }
}
