/*
 * Flattens a HardwareInfo into a map of build and ABI fields plus a nested sensor list. A null
 * input yields an empty map.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HardwareInfoMapper
{
    public static Map<String, Serializable> toMap(HardwareInfo hardwareInfo)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();

        if(hardwareInfo != null)
        {
            MapUtils.put(map, "fp", hardwareInfo.getFingerprint());
            MapUtils.put(map, "hw", hardwareInfo.getHardware());
            MapUtils.put(map, "btl", hardwareInfo.getBootloader());
            MapUtils.put(map, "suppabis", hardwareInfo.getSupportedAbis());
            MapUtils.put(map, "suppabis32", hardwareInfo.getSupported32bitAbis());
            MapUtils.put(map, "suppabis64", hardwareInfo.getSupported64bitAbis());
            MapUtils.put(map, "mdl", hardwareInfo.getModel());
            MapUtils.put(map, "mfctr", hardwareInfo.getManufacturer());
            MapUtils.put(map, "dvc", hardwareInfo.getDevice());
            // snsdt holds a list of per-sensor maps from SnsInfoMapper, or null when the sensor
            // list is null. This makes it the one nested value in an otherwise flat map.
            MapUtils.put(map, "snsdt", SnsInfoMapper.toMapList(hardwareInfo.getSensorInfo()));
        }

        return map;
    }
}
