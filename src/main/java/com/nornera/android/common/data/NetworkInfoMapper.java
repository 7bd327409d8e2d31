/*
 * Flattens a NetworkInfo into a map under the keys ua and wp. A null input yields an empty map for
 * DeviceInfoEvent to merge.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NetworkInfoMapper
{
    public static Map<String, Serializable> toMap(NetworkInfo networkInfo)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();

        if(networkInfo != null)
        {
            MapUtils.put(map, "ua", networkInfo.getUserAgent());
            MapUtils.put(map, "wp", networkInfo.getWifiPolicy());
        }

        return map;
    }
}
