/*
 * Reads a stored system time in milliseconds from a shared PreferenceCache entry, returning null
 * when nothing is stored.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.PreferenceCache;

public class SystemTimeProvider
{
    private static final String TAG = Logger.getTag(SystemTimeProvider.class);

    private final Context context;
    private final PreferenceCache storage;

    public SystemTimeProvider(Context context)
    {
        this.context = context;
        this.storage = PreferenceCache.getInstance(context);
    }

    /**
     * Returns null both when the named entry is absent and when it lacks the system_time_millis
     * key, so callers must handle a missing value.
     */
    public Long getSystemTimeMillis()
    {
        PreferenceCache.PreferenceEntry timeStorage = storage.getEntry("com.nornera.android.core.util.time.TimeProvider");
        if (timeStorage != null)
        {
            if (timeStorage.contains("system_time_millis"))
            {
                return timeStorage.getLong("system_time_millis");
            }
        }
        return null;
    }

    public void clear()
    {
        storage.clearAll();
    }
}
