package com.nornera.android.core.util;

import android.content.Context;

public final class SystemUtils
{
    private SystemUtils()
    {
    }

    /**
     * Needs the Play services location library and, from Android 10, its permission.
     */
    public static boolean isActivityRecognitionSupported(Context context)
    {
        return ClassUtils.isClassAvailable("com.google.android.gms.location.ActivityRecognition")
                && Permissions.hasActivityRecognitionPermission(context);
    }
}
