/*
 * Holds the "common" section of remote configuration as a set of optional sub-configs. It converts
 * between three forms: a CommonSdkConfig (through the constructor and build), JSON (through
 * parseFromJSON/parseToJSON, which delegate to CommonConfigJson), and the "common" property of a
 * RemoteConfig (through loadFrom). A field stays null until one of these sources fills it. build
 * copies only non-null fields into the builder.
 */
package com.nornera.android.common.data;

import org.json.JSONObject;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class CommonConfig implements JsonModel
{
    public static final String TAG = Logger.getTag(CommonConfig.class);
    /**
     * Field names do not match the sections they hold. eventsConfig carries the error-notifier
     * section (JSON key "en"), and analyticsConfig carries the events section (JSON key
     * "analytics"). The constructor, build and the JSON code all keep this pairing, so a change to
     * one must be made in all three.
     */
    CacheConfig eventsConfig;
    CacheConfig criticalEventsConfig;
    CacheConfig analyticsConfig;
    TimeConfig timeConfig;
    SecurityConfig securityConfig;
    OptOutConfig privacyConfig;
    /**
     * usageConfig is filled only from JSON ("us"). The CommonSdkConfig constructor never sets it.
     */
    TimeLimits usageConfig;
    DeviceInfoConfigData deviceInfoConfig;

    /**
     * Any Throwable from reading or parsing is swallowed. If "common" is missing, the instance is
     * unchanged. If parsing fails midway, the sections parsed before the failure stay assigned.
     */
    public void loadFrom(RemoteConfig remoteConfig)
    {
        try
        {
            JSONObject commonConfig = remoteConfig.getProperty("common");
            if (commonConfig != null)
            {
                this.parseFromJSON(commonConfig);
            }
        } catch (Throwable t) {}
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        CommonConfigJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return CommonConfigJson.toJson(this);
    }

    public CommonConfig() {}

    /**
     * A null config leaves every field null, so build then returns whatever an empty builder
     * produces. Each sub-config constructor receives the matching getter's result unchecked.
     */
    public CommonConfig(CommonSdkConfig config)
    {
        if (config != null)
        {
            analyticsConfig = new CacheConfig(config.getEventsConfig());
            criticalEventsConfig = new CacheConfig(config.getCriticalEventsConfig());
            eventsConfig = new CacheConfig(config.getErrorNotifierConfig());
            timeConfig = new TimeConfig(config.getConfigHandlerConfig());
            securityConfig = new SecurityConfig(config.getCoreConfig());
            privacyConfig = new OptOutConfig(config.getPrivacyConfig());
            deviceInfoConfig = new DeviceInfoConfigData(config.getDeviceInfoConfig());
        }
    }

    /**
     * Each null section is skipped, so the builder is never handed a null sub-config. For example,
     * after parsing {"ch": {...}} alone, only setConfigHandlerConfig is called.
     */
    public CommonSdkConfig build()
    {
        CommonSdkConfig.CommonSdkConfigBuilder builder = new CommonSdkConfig.CommonSdkConfigBuilder();

        if (analyticsConfig != null)
        {
            builder.setEventsConfig(analyticsConfig.toCacheableRequest());
        }

        if (criticalEventsConfig != null)
        {
            builder.setCriticalEventsConfig(criticalEventsConfig.toCacheableRequest());
        }

        if (eventsConfig != null)
        {
            builder.setErrorNotifierConfig(eventsConfig.toCacheableRequest());
        }

        if (timeConfig != null)
        {
            builder.setConfigHandlerConfig(timeConfig.build());
        }

        if (securityConfig != null)
        {
            builder.setCoreConfig(securityConfig.build());
        }

        if (privacyConfig != null)
        {
            builder.setPrivacyConfig(privacyConfig.toOptOut());
        }

        if (usageConfig != null)
        {
            builder.setUserSessionConfig(usageConfig.toRange());
        }

        if (deviceInfoConfig != null)
        {
            builder.setDeviceInfoConfig(deviceInfoConfig.build());
        }

        return builder.build();
    }
}
