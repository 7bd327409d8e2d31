/*
 * Flattens a StorageInfo into a map under the keys tis and aii. A null input yields an empty map
 * rather than null.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StorageInfoMapper
{
    public static Map<String, Serializable> toMap(StorageInfo storageInfo)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();

        if(storageInfo != null)
        {
            MapUtils.put(map, "tis", storageInfo.getTotalInternalStorageSize());
            MapUtils.put(map, "aii", storageInfo.getAvailableInternalStorageSize());
        }

        return map;
    }
}
