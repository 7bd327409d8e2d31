package com.nornera.android.core.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.AuthenticationIdException;
import com.nornera.android.core.private_.KeyedStore;
import com.nornera.android.core.private_.UnexpectedStateException;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Argument, thread, platform and setup checks. The not* and is*(value, name) forms throw, the
 * others answer.
 */
public final class Validator
{
    /**
     * Letters, digits, dashes and underscores.
     */
    private static final Pattern APP_ID_PATTERN = Pattern.compile("[A-Za-z0-9_\\-]+");

    private Validator()
    {
    }

    public static void notNull(Object value, String name)
    {
        if (value == null)
        {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    public static void notNullNorEmpty(String value, String name)
    {
        if (isNullOrEmpty(value))
        {
            throw new IllegalArgumentException(name + " must not be null or empty");
        }
    }

    public static void isNotNegative(long value, String name)
    {
        if (value < 0)
        {
            throw new IllegalArgumentException(name + " must not be negative");
        }
    }

    public static void isPositive(long value, String name)
    {
        if (value <= 0)
        {
            throw new IllegalArgumentException(name + " must be positive");
        }
    }

    public static boolean isNullOrEmpty(CharSequence value)
    {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(Collection<?> value)
    {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> value)
    {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Object[] value)
    {
        return value == null || value.length == 0;
    }

    public static boolean isMainThread()
    {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void notMainThread(String message)
    {
        if (isMainThread())
        {
            throw new UnexpectedStateException(message);
        }
    }

    public static boolean isAboveOrEqualsAndroid17()
    {
        return Build.VERSION.SDK_INT >= 17;
    }

    public static boolean isAboveOrEqualsToAndroid18()
    {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean isAboveOrEqualsToAndroid21()
    {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isAboveOrEqualsToAndroid22()
    {
        return Build.VERSION.SDK_INT >= 22;
    }

    public static boolean isAboveOrEqualsAndroid23()
    {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean isBelowAndroid23()
    {
        return Build.VERSION.SDK_INT < 23;
    }

    public static boolean isAboveOrEqualsToAndroid24()
    {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isAboveOrEqualsAndroid26()
    {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isAboveOrEqualsAndroid28()
    {
        return Build.VERSION.SDK_INT >= 28;
    }

    public static boolean isAboveOrEqualsAndroid29()
    {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static boolean isAboveOrEqualsToAndroid30()
    {
        return Build.VERSION.SDK_INT >= 30;
    }

    /**
     * The SDK runs from Android 4.0 (API 14).
     */
    public static boolean isValidSDKVersion()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static void sdkVersion()
    {
        if (!isValidSDKVersion())
        {
            throw new UnexpectedStateException("Android API " + Build.VERSION.SDK_INT
                    + " is below the minimum " + Build.VERSION_CODES.ICE_CREAM_SANDWICH);
        }
    }

    public static boolean isPermissionEnabled(Context context, String permission)
    {
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The host app must at least be able to reach the network.
     */
    public static void manifest(Context context)
    {
        if (!isPermissionEnabled(context, Manifest.permission.INTERNET))
        {
            DevLogger.e("Missing required permission: " + Manifest.permission.INTERNET);
        }
    }

    public static boolean matchesAppIdPattern(String appId)
    {
        return appId != null && APP_ID_PATTERN.matcher(appId).matches();
    }

    public static boolean clientId(KeyedStore store)
    {
        return store != null && !isNullOrEmpty(store.getKey());
    }

    public static void authenticationIdAccess(KeyedStore authenticationId) throws AuthenticationIdException
    {
        if (!clientId(authenticationId))
        {
            throw new AuthenticationIdException("Missing authentication id");
        }
    }

    public static boolean hasNotificationLibraryDependencies()
    {
        return ClassUtils.isClassAvailable("androidx.core.app.NotificationCompat");
    }
}
