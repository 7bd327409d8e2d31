package com.nornera.android.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * What the device and the host app have of Google Play services.
 */
public final class GooglePlayServicesUtils
{
    static final String GMS_PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtils()
    {
    }

    public static boolean hasGooglePlayServices(Context context)
    {
        try
        {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                    == ConnectionResult.SUCCESS;
        }
        catch (Throwable t)
        {
            return false;
        }
    }

    public static boolean hasGooglePlayLocation(Context context)
    {
        return ClassUtils.isClassAvailable("com.google.android.gms.location.LocationServices");
    }

    public static boolean hasGooglePlayAds(Context context)
    {
        return ClassUtils.isClassAvailable("com.google.android.gms.ads.identifier.AdvertisingIdClient");
    }

    /**
     * The version code of the services package, or -1 when it is not installed.
     */
    public static int getGooglePlayServicesVersion(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return -1;
        }
    }
}
