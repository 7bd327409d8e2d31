package com.nornera.android.core.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Event properties of a storage operation.
 */
public final class StorageStatsMapper
{
    private StorageStatsMapper()
    {
    }

    public static Map<String, Serializable> toStorageMap(StorageInfo info)
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put("type", info.getType());
        map.put("context", info.getContext());
        map.put("storage_version", info.getStorageVersion());
        map.put("size_before", info.getSizeBefore());
        map.put("size_after", info.getSizeAfter());
        map.put("entries_before", info.getEntriesBefore());
        map.put("entries_after", info.getEntriesAfter());
        return map;
    }
}
