package com.nornera.android.core.private_;

import android.content.Context;

/**
 * The last server time received and the device time at that moment, kept in the time provider's
 * preference entry.
 */
public class TimeValuesStore
{
    static final String ENTRY_NAME = "com.nornera.android.core.util.time.TimeProvider";
    static final String SERVER_TIME_KEY = "server_time_millis";
    static final String SYSTEM_TIME_KEY = "system_time_millis";

    private final Context context;

    public TimeValuesStore(Context context)
    {
        this.context = context;
    }

    private PreferenceCache.PreferenceEntry getEntry()
    {
        return PreferenceCache.getInstance(context).getEntry(ENTRY_NAME);
    }

    /**
     * The server time minus the device time when it was received; 0 when none was received.
     */
    public long getOffset()
    {
        PreferenceCache.PreferenceEntry entry = getEntry();
        if (!entry.contains(SERVER_TIME_KEY) || !entry.contains(SYSTEM_TIME_KEY))
        {
            return 0;
        }
        return entry.getLong(SERVER_TIME_KEY) - entry.getLong(SYSTEM_TIME_KEY);
    }

    public void save(long serverTime, long systemTime)
    {
        getEntry().putLong(SERVER_TIME_KEY, serverTime).putLong(SYSTEM_TIME_KEY, systemTime).save();
    }
}
