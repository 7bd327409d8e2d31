/*
 * Declares getters that each return one config object, plus a paired call to start and stop
 * monitoring; no behaviour is defined here.
 */
package com.nornera.android.common.data;

public interface DeviceInfoProvider
{
    EventsConfig getBuildInfo();

    EventsConfig getSystemInfo();

    EventsConfig getHardwareInfo();

    ConfigHandlerConfig getNetworkInfo();

    PrivacyConfig getSensorInfo();

    CoreConfig getAppInfo();

    UserSessionConfig getPackageInfo();

    DeviceInfoConfig getLocationInfo();

    void startMonitoring();

    void stopMonitoring();
}
