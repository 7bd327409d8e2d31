/*
 * Flattens a BatteryInfo into a string-keyed map of serializable values, one short key per battery
 * reading, for DeviceInfoEvent to merge into its event properties. A null BatteryInfo gives an
 * empty map rather than null, so the caller can merge the result without a check.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BatteryInfoMapper
{
    /**
     * Each call builds a fresh HashMap, so results from separate calls never share state.
     */
    public static Map<String, Serializable> toMap(BatteryInfo batteryInfo)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();

        if(batteryInfo != null)
        {
            MapUtils.put(map, "bte", batteryInfo.getTechnology());
            MapUtils.put(map, "bhlth", batteryInfo.getBatteryHealth());
            MapUtils.put(map, "bper", batteryInfo.getPercentage());
            MapUtils.put(map, "bpres", batteryInfo.isPresent());
            MapUtils.put(map, "btem", batteryInfo.getTemperature());
            MapUtils.put(map, "bvol", batteryInfo.getVoltage());
            MapUtils.put(map, "bch", batteryInfo.isDeviceCharging());
            MapUtils.put(map, "bcharsrc", batteryInfo.getChargingSource());
        }

        return map;
    }
}
