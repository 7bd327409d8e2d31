package com.nornera.android.core.util;

import android.Manifest;
import android.content.Context;

public final class Permissions
{
    private Permissions()
    {
    }

    public static boolean hasLocationPermission(Context context)
    {
        return Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * A runtime permission from Android 10; granted with the app before that.
     */
    public static boolean hasActivityRecognitionPermission(Context context)
    {
        return !Validator.isAboveOrEqualsAndroid29()
                || Validator.isPermissionEnabled(context, Manifest.permission.ACTIVITY_RECOGNITION);
    }
}
