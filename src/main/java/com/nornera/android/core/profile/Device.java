package com.nornera.android.core.profile;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.private_.PersistentModelPrefs;
import com.nornera.android.core.private_.PreferenceCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

/**
 * What the SDK knows of the device: build values, its own installation id, the advertising id,
 * the carriers and the SDK versions that ran here.
 */
public final class Device
{
    public static final String MODEL = Build.MODEL;
    public static final String MANUFACTURER = Build.MANUFACTURER;
    public static final String INDUSTRIAL_DESIGN_NAME = Build.DEVICE;
    public static final int ANDROID_VERSION_CODE = Build.VERSION.SDK_INT;

    static final String ENTRY_NAME = "com.nornera.android.core.profile.Device";
    static final String INSTALLATION_ID_KEY = "installation_id";

    private Device()
    {
    }

    /**
     * A random id made on first use and kept for as long as the app's data.
     */
    public static synchronized String getInstallationId(Context context)
    {
        PreferenceCache.PreferenceEntry entry = PreferenceCache.getInstance(context).getEntry(ENTRY_NAME);
        String installationId = entry.getString(INSTALLATION_ID_KEY);
        if (installationId == null)
        {
            installationId = UUID.randomUUID().toString();
            entry.putString(INSTALLATION_ID_KEY, installationId).save();
        }
        return installationId;
    }

    /**
     * The id the host app lists among its development devices to get the SDK's diagnostics.
     */
    public static String getDevelopmentDeviceId(Context context)
    {
        return getInstallationId(context);
    }

    /**
     * Null when Play services cannot tell, as on the main thread or without Play services.
     */
    public static String getGoogleAdvertisingId(Context context)
    {
        AdvertisingIdClient.Info info = getAdvertisingIdInfo(context);
        return info != null ? info.getId() : null;
    }

    public static boolean isAdTrackingEnabled(Context context)
    {
        AdvertisingIdClient.Info info = getAdvertisingIdInfo(context);
        return info != null && !info.isLimitAdTrackingEnabled();
    }

    private static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context)
    {
        try
        {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    public static List<String> getNetworkCarrierName(TelephonyManager telephonyManager)
    {
        return telephonyManager != null ? listOf(telephonyManager.getNetworkOperatorName()) : new ArrayList<String>();
    }

    public static List<String> getSimCarrierName(TelephonyManager telephonyManager)
    {
        return telephonyManager != null ? listOf(telephonyManager.getSimOperatorName()) : new ArrayList<String>();
    }

    public static List<String> getNetworkCountryIso(TelephonyManager telephonyManager)
    {
        return telephonyManager != null ? listOf(telephonyManager.getNetworkCountryIso()) : new ArrayList<String>();
    }

    public static List<String> getSimCountryIso(TelephonyManager telephonyManager)
    {
        return telephonyManager != null ? listOf(telephonyManager.getSimCountryIso()) : new ArrayList<String>();
    }

    private static List<String> listOf(String value)
    {
        List<String> values = new ArrayList<>();
        if (value != null && !value.isEmpty())
        {
            values.add(value);
        }
        return values;
    }

    /**
     * The version codes of the SDK that ran on this device, oldest first.
     */
    public static SortedSet<Integer> getDeviceSdkHistory(Context context)
    {
        SortedSet<Integer> history = new TreeSet<>();
        Set<String> stored = PreferenceCache.getInstance(context).getEntry(PersistentModelPrefs.ENTRY_NAME)
                .getSet(PersistentModelPrefs.SDK_HISTORY_KEY, new HashSet<String>());
        for (String version : stored)
        {
            history.add(Integer.valueOf(version));
        }
        return history;
    }

    /**
     * A device that ran the SDK before versions were recorded has an installation id but no
     * history; it gets version 0, so it is not taken for a new install.
     */
    public static void recoverSdkHistory()
    {
        Context context = AppContext.get();
        boolean ranBefore = PreferenceCache.getInstance(context).getEntry(ENTRY_NAME).contains(INSTALLATION_ID_KEY);
        if (ranBefore && getDeviceSdkHistory(context).isEmpty())
        {
            PersistentModelPrefs.saveSdkVersion(context, 0);
        }
    }
}
