package com.nornera.android.core.private_;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.util.TimeUtils;

import java.util.TimeZone;

/**
 * Time source whose wall clock follows the server: the offset between the last server time and the
 * device time is stored and added to the device clock.
 */
public class PersistentTimeSource implements TimeSource
{
    private final TimeValuesStore store;

    public PersistentTimeSource(Context context, TimeValuesStore store)
    {
        this.store = store;
    }

    @Override
    public long getCurrentTimeMillis()
    {
        return System.currentTimeMillis() + store.getOffset();
    }

    @Override
    public long getElapsedRealtime()
    {
        return SystemClock.elapsedRealtime();
    }

    @Override
    public String getTimeZoneId()
    {
        return TimeZone.getDefault().getID();
    }

    @Override
    public boolean isOlderThan(long elapsedTimestamp, long interval)
    {
        long now = getElapsedRealtime();
        return TimeUtils.isOlderThan(elapsedTimestamp, now, interval)
                || TimeUtils.isTimeInconsistent(elapsedTimestamp, now);
    }

    @Override
    public void setServerTime(Long serverTimestamp)
    {
        // 0 is the config's default when it carries no server time
        if (serverTimestamp != null && serverTimestamp > 0)
        {
            store.save(serverTimestamp, System.currentTimeMillis());
        }
    }
}
