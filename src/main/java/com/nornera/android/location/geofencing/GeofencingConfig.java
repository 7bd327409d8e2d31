package com.nornera.android.location.geofencing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether geofences can be used: the Play Services location library must be in the app and the
 * fine location permission granted.
 */
public class GeofencingConfig
{
    private static final String GEOFENCING_CLIENT_CLASS = "com.google.android.gms.location.GeofencingClient";

    public static boolean isAvailable(Context context)
    {
        try
        {
            Class.forName(GEOFENCING_CLIENT_CLASS);
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    public static boolean isEnabled(Context context)
    {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
