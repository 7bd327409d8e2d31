/*
 * Flattens a WallpaperInfo into a map under the keys whs and wid. A null input yields an empty
 * map, so DeviceInfoEvent can merge it without a check.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WallpaperInfoMapper
{
    public static Map<String, Serializable> toMap(WallpaperInfo wallpaperInfo)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();

        if(wallpaperInfo != null)
        {
            MapUtils.put(map, "whs", wallpaperInfo.getWallpaperHash());
            MapUtils.put(map, "wid", wallpaperInfo.getWallpaperId());
        }

        return map;
    }
}
