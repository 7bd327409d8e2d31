/*
 * Flattens a GeneralInfo into one map of 25 entries, with each getter feeding exactly one key, for
 * DeviceInfoEvent to merge with the other sections. A null GeneralInfo yields an empty map. The
 * result is a HashMap, so the order of the puts has no effect on the output; only the key strings
 * matter. Those keys must stay distinct from the keys of every other mapper merged into the same
 * properties, or one value would overwrite another.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GeneralInfoMapper
{
    public static Map<String, Serializable> toMap(GeneralInfo generalInfo)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();

        if(generalInfo != null)
        {
            MapUtils.put(map, "devb", generalInfo.getBrand());
            MapUtils.put(map, "devp", generalInfo.getProduct());
            MapUtils.put(map, "devandid", generalInfo.getAndroidId());
            MapUtils.put(map, "btc", generalInfo.getAndroidBootCount());
            MapUtils.put(map, "hsd", generalInfo.getHasSdCard());
            MapUtils.put(map, "scrb", generalInfo.getScreenBrightness());
            MapUtils.put(map, "scrbm", generalInfo.getScreenBrightnessMode());
            MapUtils.put(map, "dtmfto", generalInfo.getDtmfTone());
            MapUtils.put(map, "dtmftotp", generalInfo.getDtmfToneType());
            MapUtils.put(map, "sfxen", generalInfo.getSoundEffectEnabled());
            MapUtils.put(map, "urot", generalInfo.getUserRotation());
            MapUtils.put(map, "hcfg", generalInfo.getHourConfig());
            MapUtils.put(map, "ftscl", generalInfo.getFontScale());
            MapUtils.put(map, "ebtnbhv", generalInfo.getEndButtonBehavior());
            MapUtils.put(map, "viben", generalInfo.getVibrateEnabled());
            MapUtils.put(map, "vibenwr", generalInfo.getVibrateEnabledWhenRinging());
            MapUtils.put(map, "devprov", generalInfo.getDeviceProvisioned());
            MapUtils.put(map, "hp", generalInfo.getHttpProxy());
            MapUtils.put(map, "devstten", generalInfo.getDevelopmentSettingEnabled());
            MapUtils.put(map, "aten", generalInfo.getAutoTimeEnabled());
            MapUtils.put(map, "airmr", generalInfo.getAirplaneModeRadios());
            MapUtils.put(map, "dtrm", generalInfo.getDataRoaming());
            MapUtils.put(map, "adben", generalInfo.getAdbEnabled());
            // This method reads no clock itself; ctm and ert both come from the GeneralInfo
            // getters.
            MapUtils.put(map, "ctm", generalInfo.getCurrentTimeMillis());
            MapUtils.put(map, "ert", generalInfo.getElapsedRealtime());
        }

        return map;
    }
}
