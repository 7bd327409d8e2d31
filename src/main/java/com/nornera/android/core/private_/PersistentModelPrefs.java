package com.nornera.android.core.private_;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * The versions of the SDK that have run on this device, each saved once.
 */
public final class PersistentModelPrefs
{
    public static final String ENTRY_NAME = "com.nornera.android.core.private_.PersistentModelPrefs";
    public static final String SDK_HISTORY_KEY = "sdk_history";

    private PersistentModelPrefs()
    {
    }

    public static void saveSdkVersion(Context context, int versionCode)
    {
        PreferenceCache.PreferenceEntry entry = PreferenceCache.getInstance(context).getEntry(ENTRY_NAME);
        Set<String> history = entry.getSet(SDK_HISTORY_KEY, new HashSet<String>());
        if (history.add(Integer.toString(versionCode)))
        {
            entry.putSet(SDK_HISTORY_KEY, history).save();
        }
    }
}
