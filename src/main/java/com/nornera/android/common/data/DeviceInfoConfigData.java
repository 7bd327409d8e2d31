/*
 * Holds per-category switches for device-information collection, plus an installed-apps sample
 * size and a collection period. All values use wrapper types so that "not configured" (null) stays
 * distinct from false or zero. build and the DeviceInfoConfig constructor convert to and from the
 * SDK object. parseFromJSON/parseToJSON go through DeviceInfoConfigJson.
 */
package com.nornera.android.common.data;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class DeviceInfoConfigData implements JsonModel
{
    /**
     * A null flag means the section did not specify it. Both build and toJson carry that null
     * through unchanged.
     */
    Boolean deviceEnabled;
    Boolean batteryEnabled;
    Boolean configEnabled;
    Boolean displayEnabled;
    Boolean drmEnabled;
    Boolean generalEnabled;
    Boolean hardwareEnabled;
    Boolean appsEnabled;
    Boolean memoryEnabled;
    Boolean storageEnabled;
    Boolean networkEnabled;
    Boolean nfcEnabled;
    Boolean ringtoneEnabled;
    Boolean telephonyEnabled;
    Boolean wallpaperEnabled;
    /**
     * Sample size for installed apps, stored under "apps_spl_size" and passed to
     * setInstalledAppsSampleSize.
     */
    Integer appsSplSize;
    /**
     * Collection period, stored under "clt_per" and passed to setCollectionPeriod as a Long.
     */
    Long cltPer;

    /**
     * Every field is passed to the builder, nulls included, so how an unset value is treated
     * depends on DeviceInfoConfigBuilder. The order of the setter calls does not matter.
     */
    public DeviceInfoConfig build()
    {
        return new DeviceInfoConfig.DeviceInfoConfigBuilder()
                .setBatteryInfoCollectionEnabled(batteryEnabled)
                .setCollectionPeriod(cltPer)
                .setConfigurationInfoCollectionEnabled(configEnabled)
                .setDeviceInfoCollectionEnabled(deviceEnabled)
                .setDisplayInfoCollectionEnabled(displayEnabled)
                .setDrmInfoCollectionEnabled(drmEnabled)
                .setGeneralInfoCollectionEnabled(generalEnabled)
                .setHardwareInfoCollectionEnabled(hardwareEnabled)
                .setInstalledAppsInfoCollectionEnabled(appsEnabled)
                .setInstalledAppsSampleSize(appsSplSize)
                .setMemoryInfoCollectionEnabled(memoryEnabled)
                .setStorageInfoCollectionEnabled(storageEnabled)
                .setNetworkInfoCollectionEnabled(networkEnabled)
                .setNfcInfoCollectionEnabled(nfcEnabled)
                .setRingtoneInfoCollectionEnabled(ringtoneEnabled)
                .setTelephonyInfoCollectionEnabled(telephonyEnabled)
                .setWallpaperInfoCollectionEnabled(wallpaperEnabled)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        DeviceInfoConfigJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return DeviceInfoConfigJson.toJson(this);
    }

    public DeviceInfoConfigData()
    {
    }

    /**
     * config must not be null, because its getters are called directly. The getters copy into the
     * fields one to one. A field added here must also be added to build, to the JSON keys and to
     * fromJson.
     */
    public DeviceInfoConfigData(DeviceInfoConfig config)
    {
        appsSplSize = config.getInstalledAppsSampleSize();
        cltPer = config.getCollectionPeriod();
        deviceEnabled = config.isDeviceInfoCollectionEnabled();
        batteryEnabled = config.isBatteryInfoCollectionEnabled();
        configEnabled = config.isConfigurationInfoCollectionEnabled();
        displayEnabled = config.isDisplayInfoCollectionEnabled();
        drmEnabled = config.isDrmInfoCollectionEnabled();
        generalEnabled = config.isGeneralInfoCollectionEnabled();
        hardwareEnabled = config.isHardwareInfoCollectionEnabled();
        appsEnabled = config.isInstalledAppsInfoCollectionEnabled();
        memoryEnabled = config.isMemoryInfoCollectionEnabled();
        storageEnabled = config.isStorageInfoCollectionEnabled();
        networkEnabled = config.isNetworkInfoCollectionEnabled();
        nfcEnabled = config.isNfcInfoCollectionEnabled();
        ringtoneEnabled = config.isRingtoneInfoCollectionEnabled();
        telephonyEnabled = config.isTelephonyInfoCollectionEnabled();
        wallpaperEnabled = config.isWallpaperInfoCollectionEnabled();
    }

    /**
     * All fields start null, so after parsing, only keys present with non-null values are set.
     */
    public DeviceInfoConfigData(JSONObject json)
    {
        parseFromJSON(json);
    }
}
