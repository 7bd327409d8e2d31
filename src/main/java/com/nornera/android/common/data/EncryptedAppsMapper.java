/*
 * Converts the encrypted app list into a list of small per-app maps for the eia property.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EncryptedAppsMapper
{

    /**
     * Returns null for a null list and an empty list for an empty one. Null entries are skipped,
     * so [a, null, b] yields two maps. The ArrayList return type is Serializable, so the whole
     * list can be stored as one map value.
     */
    public static ArrayList<Map<String, Serializable>> toMapList(List<EncryptedAppInfo> appsInfos)
    {
        if(appsInfos != null)
        {
            ArrayList<Map<String, Serializable>> appInfoMapList = new ArrayList<Map<String, Serializable>>();

            for(EncryptedAppInfo appInfo : appsInfos)
            {
                if(appInfo != null)
                {
                    appInfoMapList.add(EncryptedAppsMapper.toMap(appInfo));
                }
            }
            return appInfoMapList;
        }
        return null;
    }

    /**
     * Writes four keys per app. The null branch returns null, but toMapList filters out nulls
     * before calling.
     */
    private static Map<String, Serializable> toMap(EncryptedAppInfo encryptedAppInfo)
    {

        if(encryptedAppInfo != null)
        {
            Map<String, Serializable> map = new HashMap<String, Serializable>();

            MapUtils.put(map, "epn", encryptedAppInfo.getPackageName());
            MapUtils.put(map, "epv", encryptedAppInfo.getVersionName());
            MapUtils.put(map, "fit", encryptedAppInfo.getFirstInstallTime());
            MapUtils.put(map, "lut", encryptedAppInfo.getLastUpdateTime());
            return map;
        }

        return null;
    }

}
