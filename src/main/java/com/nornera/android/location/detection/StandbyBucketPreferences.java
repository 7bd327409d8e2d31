/*
 * Keeps the standby-bucket job's state in one named preference entry: the last bucket, the last
 * reported day and the end time of the last usage query. Each save method writes a single key and
 * saves it at once.
 */
package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.private_.PreferenceCache;

public class StandbyBucketPreferences
{
    public StandbyBucketPreferences(Context context)
    {
        // Sets the shared app context, which getPreferences reads on every call.
        AppContext.setContext(context);
    }

    private PreferenceCache.PreferenceEntry getPreferences()
    {
        try
        {
            return PreferenceCache.getInstance(AppContext.get()).getEntry("com.nornera.android.location.usagestats.StandbyBucketRegistry");
        }
        catch (IllegalArgumentException e)
        {
            return PreferenceCache.getInstance(AppContext.get()).getEntry("com.nornera.android.location.usagestats.StandbyBucketRegistry");
        }
    }

    public void saveStandbyBucket(Integer standbyBucket)
    {
        // A null bucket is skipped, so the previously stored value stays.
        if (standbyBucket != null)
        {
            getPreferences().putInt("last_android_standby_bucket", standbyBucket).save();
        }
    }

    public String getLastReportedDay()
    {
        return getPreferences().getString("last_reported_day");
    }

    public long getLastQueryEndTime()
    {
        // Returns 0 when nothing has been saved.
        return getPreferences().getLong("last_query_end_time", 0);
    }

    public Integer getStandbyBucket()
    {
        // Returns null when the key is absent, so callers can tell "never saved" apart from a
        // stored value.
        return getPreferences().contains("last_android_standby_bucket") ?
                getPreferences().getInt("last_android_standby_bucket") : null;
    }

    public void saveLastReportedDay(String day)
    {
        getPreferences().putString("last_reported_day", day).save();
    }

    public void saveLastQueryEndTime(long currentQueryTime)
    {
        getPreferences().putLong("last_query_end_time", currentQueryTime).save();
    }
}
