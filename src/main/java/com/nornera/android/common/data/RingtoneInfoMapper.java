/*
 * Flattens a RingtoneInfo into a map under the keys rtn, rtan, rtnn and rgrm, one per getter. A
 * null input yields an empty map, so the merge in DeviceInfoEvent needs no check.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RingtoneInfoMapper
{
    public static Map<String, Serializable> toMap(RingtoneInfo ringtoneInfo)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();

        if(ringtoneInfo != null)
        {
            MapUtils.put(map, "rtn", ringtoneInfo.getRingtone());
            MapUtils.put(map, "rtan", ringtoneInfo.getAlarmRingtone());
            MapUtils.put(map, "rtnn", ringtoneInfo.getNotificationRingtone());
            MapUtils.put(map, "rgrm", ringtoneInfo.getRingerMode());
        }

        return map;
    }
}
