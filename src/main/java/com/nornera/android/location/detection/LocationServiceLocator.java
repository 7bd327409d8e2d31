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

    public static LocationComponentsProvider getConfigProvider()
    {
        return provider.getConfigProvider();
    }

    public static PermissionMonitor getPermissionMonitor()
    {
        return provider.getPermissionMonitor();
    }

    public static Startable getForegroundWatcher()
    {
        return provider.getForegroundWatcher();
    }

    public static LocationProvider getLocationProvider()
    {
        return provider.getLocationProvider();
    }

    public static SyncManager getSyncManager()
    {
        return provider.getSyncManager();
    }

    public static LocationRequestManager getRequestManager()
    {
        return provider.getRequestManager();
    }

    public static LocationToggle getLocationToggle()
    {
        return provider.getLocationToggle();
    }

    public static LocationJobController getJobController()
    {
        return provider.getJobController();
    }

    public static AuthenticationRegistrar getAuthenticator()
    {
        return provider.getAuthenticator();
    }

    public static DeviceStateProvider getDeviceStateProvider()
    {
        return provider.getDeviceStateProvider();
    }

    public static PlatformLocationService getPlatformLocationService()
    {
        return provider.getSystemLocationService();
    }

    public static LocationInfoProvider getLocationInfoProvider()
    {
        return provider.getLocationInfoProvider();
    }

    public static SessionTracker getSessionTracker()
    {
        return provider.getSessionTracker();
    }
}
