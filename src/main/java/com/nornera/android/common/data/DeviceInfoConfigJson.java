/*
 * Maps DeviceInfoConfigData to a flat JSON object, with one short key per field, and back. Writing
 * and reading use the same seventeen keys, so any value survives a round trip. A null field
 * produces no key, which fromJson in turn reads as absent.
 */
package com.nornera.android.common.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

public final class DeviceInfoConfigJson
{
    /**
     * Each value is passed as a wrapper, which selects JSONObject.put(String, Object). With a null
     * value that overload removes the key instead of writing JSON null, so unset fields are simply
     * left out.
     */
    public static JSONObject toJson(DeviceInfoConfigData object) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("apps_spl_size", object.appsSplSize);
            json.put("clt_per", object.cltPer);
            json.put("dvc_en", object.deviceEnabled);
            json.put("btt_en", object.batteryEnabled);
            json.put("cfg_en", object.configEnabled);
            json.put("dsp_en", object.displayEnabled);
            json.put("drm_en", object.drmEnabled);
            json.put("gnr_en", object.generalEnabled);
            json.put("hdw_en", object.hardwareEnabled);
            json.put("apps_en", object.appsEnabled);
            json.put("mem_en", object.memoryEnabled);
            json.put("str_en", object.storageEnabled);
            json.put("net_en", object.networkEnabled);
            json.put("nfc_en", object.nfcEnabled);
            json.put("rgt_en", object.ringtoneEnabled);
            json.put("tel_en", object.telephonyEnabled);
            json.put("wpp_en", object.wallpaperEnabled);

            return json;
        } catch (JSONException e)
        {
            // A JSONException is reported as a NetworkException with the original kept as its
            // cause.
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Reads each key only when it is present and non-null. A missing key leaves the field's
     * current value. Keys are read in this fixed order, and a type error stops the method. With
     * {"clt_per": 60000, "dvc_en": "x"}, cltPer becomes 60000 and then the "dvc_en" read throws a
     * NetworkException, leaving every later field untouched.
     */
    @SneakyThrows
    public static void fromJson(DeviceInfoConfigData object, JSONObject json)
    {
        try
        {
            if (!json.isNull("apps_spl_size"))
            {
                // getInt converts a numeric value through its int value, so 12.7 is stored as 12.
                object.appsSplSize = json.getInt("apps_spl_size");
            }
            if (!json.isNull("clt_per"))
            {
                // getLong reads the period as a 64-bit value, so large millisecond-style numbers
                // fit without overflow.
                object.cltPer = json.getLong("clt_per");
            }
            if (!json.isNull("dvc_en"))
            {
                object.deviceEnabled = json.getBoolean("dvc_en");
            }
            if (!json.isNull("btt_en"))
            {
                object.batteryEnabled = json.getBoolean("btt_en");
            }
            if (!json.isNull("cfg_en"))
            {
                object.configEnabled = json.getBoolean("cfg_en");
            }
            if (!json.isNull("dsp_en"))
            {
                object.displayEnabled = json.getBoolean("dsp_en");
            }
            if (!json.isNull("drm_en"))
            {
                object.drmEnabled = json.getBoolean("drm_en");
            }
            if (!json.isNull("gnr_en"))
            {
                object.generalEnabled = json.getBoolean("gnr_en");
            }
            if (!json.isNull("hdw_en"))
            {
                object.hardwareEnabled = json.getBoolean("hdw_en");
            }
            if (!json.isNull("apps_en"))
            {
                object.appsEnabled = json.getBoolean("apps_en");
            }
            if (!json.isNull("mem_en"))
            {
                object.memoryEnabled = json.getBoolean("mem_en");
            }
            if (!json.isNull("str_en"))
            {
                object.storageEnabled = json.getBoolean("str_en");
            }
            if (!json.isNull("net_en"))
            {
                object.networkEnabled = json.getBoolean("net_en");
            }
            if (!json.isNull("nfc_en"))
            {
                object.nfcEnabled = json.getBoolean("nfc_en");
            }
            if (!json.isNull("rgt_en"))
            {
                object.ringtoneEnabled = json.getBoolean("rgt_en");
            }
            if (!json.isNull("tel_en"))
            {
                object.telephonyEnabled= json.getBoolean("tel_en");
            }
            if (!json.isNull("wpp_en"))
            {
                object.wallpaperEnabled = json.getBoolean("wpp_en");
            }
        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
