/*
 * Flattens a TelephonyInfo into a map of four string lists and three scalar values. A null input
 * yields an empty map, which DeviceInfoEvent merges like the other sections.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TelephonyInfoMapper
{
    public static Map<String, Serializable> toMap(TelephonyInfo telephonyInfo)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();

        if(telephonyInfo != null)
        {
            // lists are copied into ArrayLists so the stored values are serializable
            if(telephonyInfo.getSimCarrierName() != null)
            {
                // A null list leaves its key out entirely. A non-null list is copied, so later
                // changes to the source list never reach the map, and an empty list is stored as
                // an empty list.
                map.put("scn", new ArrayList<String>(telephonyInfo.getSimCarrierName()));
            }

            if(telephonyInfo.getNetworkCarrierName() != null)
            {
                map.put("ncn", new ArrayList<String>(telephonyInfo.getNetworkCarrierName()));
            }

            if(telephonyInfo.getSimCountryIso() != null)
            {
                map.put("sci", new ArrayList<String>(telephonyInfo.getSimCountryIso()));
            }

            if(telephonyInfo.getNetworkCountryIso() != null)
            {
                map.put("nci", new ArrayList<String>(telephonyInfo.getNetworkCountryIso()));
            }

            // Unlike the four lists above, the remaining values go through MapUtils.put rather
            // than a direct put.
            MapUtils.put(map, "nwop", telephonyInfo.getNetworkOperator());
            MapUtils.put(map, "nwtp", telephonyInfo.getNetworkType());
            MapUtils.put(map, "phtp", telephonyInfo.getPhoneType());
        }

        return map;
    }
}
