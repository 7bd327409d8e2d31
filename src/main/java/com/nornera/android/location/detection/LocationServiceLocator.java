package com.nornera.android.location.detection;

import com.nornera.android.common.data.SessionTracker;
import com.nornera.android.location.authentication.AuthenticationRegistrar;
import com.nornera.android.location.core.LocationInfoProvider;
import com.nornera.android.location.core.LocationJobController;

/**
 * Static locator of the location components. The main module registers the provider that built
 * them before any getter is called.
 */
public class LocationServiceLocator
{
    private static volatile LocationServiceProviderImpl provider;

    public static void register(LocationServiceProviderImpl serviceProvider)
    {
        provider = serviceProvider;
    }

    public static LocationComponentsProvider getRequestManager()
    {
        return provider.getConfigProvider();
    }

    public static LocationComponentsProvider getRemoteConfig()
    {
        return provider.getConfigProvider();
    }

    public static PermissionMonitor getLocationTracker()
    {
        return provider.getPermissionMonitor();
    }

    public static Startable getDataSource()
    {
        return provider.getForegroundWatcher();
    }

    public static LocationProvider getLocationCollector()
    {
        return provider.getLocationProvider();
    }

    public static LocationProvider getLocationProvider()
    {
        return provider.getLocationProvider();
    }

    public static SyncManager getSyncManager()
    {
        return provider.getSyncManager();
    }

    public static LocationRequestManager getSessionManager()
    {
        return provider.getRequestManager();
    }

    public static LocationToggle getVisitsManager()
    {
        return provider.getLocationToggle();
    }

    public static LocationJobController getLocationSource()
    {
        return provider.getJobController();
    }

    public static AuthenticationRegistrar getAuthenticator()
    {
        return provider.getAuthenticator();
    }

    public static DeviceStateProvider getDeviceStatus()
    {
        return provider.getDeviceStateProvider();
    }

    public static PlatformLocationService getRegionDetector()
    {
        return provider.getSystemLocationService();
    }

    public static LocationInfoProvider getLocationStateHolder()
    {
        return provider.getLocationInfoProvider();
    }

    public static SessionTracker getAppState()
    {
        return provider.getSessionTracker();
    }
}
