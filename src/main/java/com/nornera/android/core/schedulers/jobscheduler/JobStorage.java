/*
 * Persists the job scheduler's state in one preference entry: the pending and ageless job maps as
 * JSON strings built by JobMap, the elapsed-realtime time of the next alarm, and the last observed
 * elapsed realtime used to detect a reboot. Callers reload a map with a load method and write it
 * back whole after each change. Every reboot check both reads and overwrites the stored elapsed
 * time, so only the first check after a reboot reports it.
 */
package com.nornera.android.core.schedulers.jobscheduler;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.JobMap;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.PreferenceCache;
import com.nornera.android.core.private_.TriggeredJob;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JobStorage
{
    /**
     * Keys inside the shared preference entry; renaming one leaves any value saved under the old
     * key unread.
     */
    static final String jobsMapKey = "jobs_map";
    static final String nextJobTsKey = "next_job_ts";
    static final String lastElapsedKey = "last_elapsed_time";

    static final String agelessJobsKey = "ageless_jobs";

    private static final String logTag = Logger.getTag(JobStorage.class);

    /**
     * The context goes to AppContext because every preference access below reaches the entry
     * through AppContext.get().
     */
    JobStorage(final Context context)
    {
        AppContext.setContext(context);
    }

    private long getLastElapsedTime()
    {
        return getPreferences().getLong(lastElapsedKey, 0);
    }

    /**
     * Runs before the next job time is read or written, so a time measured before a reboot is
     * never compared with the restarted clock; calling it also consumes the reboot signal.
     */
    private void clearIfRebooted()
    {
        if (hasRebooted())
        {
            clearPreferences();
        }
    }

    private PreferenceCache.PreferenceEntry getPreferences()
    {
        try
        {
            return PreferenceCache.getInstance(AppContext.get())
                    .getEntry("com.nornera.android.core.schedulers.jobscheduler.JobSchedulerHelper");
        }
        catch (IllegalArgumentException e)
        {
            return PreferenceCache.getInstance(AppContext.get())
                    .getEntry("com.nornera.android.core.schedulers.jobscheduler.JobSchedulerHelper");
        }
    }

    long getNextJobTime()
    {
        clearIfRebooted();
        return getPreferences().getLong(nextJobTsKey, 0);
    }

    /**
     * Returns an empty map when the key is absent; when the stored string fails to parse, the key
     * is removed so the bad value is not read again, and an empty map is returned as well.
     */
    Map<String, TriggeredJob> loadJobs()
    {
        final PreferenceCache.PreferenceEntry preferences = getPreferences();
        try
        {
            String jsonMap = preferences.getString(jobsMapKey);
            if (jsonMap != null)
            {
                JobMap taskMap = new JobMap(new JSONObject(jsonMap));
                return taskMap.getJobs();
            }
        }
        catch (JSONException | NetworkException e)
        {
            preferences.remove(jobsMapKey).save();
        }
        return new HashMap<String, TriggeredJob>();
    }

    Map<String, TriggeredJob> loadAgelessJobs()
    {
        final PreferenceCache.PreferenceEntry preferences = getPreferences();
        try
        {
            String jsonMap = preferences.getString(agelessJobsKey);
            if (jsonMap != null)
            {
                JobMap taskMap = new JobMap(new JSONObject(jsonMap));
                return taskMap.getJobs();
            }
        }
        catch (JSONException | NetworkException e)
        {
            preferences.remove(agelessJobsKey).save();
        }
        return new HashMap<String, TriggeredJob>();
    }

    void clearPreferences()
    {
        getPreferences().discard();
    }

    /**
     * Elapsed realtime restarts at boot, so a current value below the stored one means a reboot.
     * For example, stored 90000000 and current 5000 gives true; 5000 is then stored, so the next
     * call gives false. With nothing stored, the default 0 makes the first call false.
     */
    boolean hasRebooted()
    {
        long lastElapsedTime = getLastElapsedTime();
        long currentElapsedTime = SystemClock.elapsedRealtime();
        setLastElapsedTime(currentElapsedTime);
        return (currentElapsedTime < lastElapsedTime);
    }

    void setNextJobTime(long nextTime)
    {
        clearIfRebooted();
        getPreferences().putLong(nextJobTsKey, nextTime).save();
    }

    /**
     * Replaces the whole stored map; if building the JSON throws NetworkException, the key is
     * removed instead, leaving no pending jobs saved.
     */
    void saveJobs(Map<String, TriggeredJob> jobs)
    {
        final PreferenceCache.PreferenceEntry PreferenceEntry = getPreferences();
        try
        {
            JobMap taskMap = new JobMap(jobs);
            PreferenceEntry.putString(jobsMapKey, taskMap.parseToJSON().toString()).save();
        }
        catch (NetworkException e)
        {
            PreferenceEntry.remove(jobsMapKey).save();
        }
    }

    void saveAgelessJobs(Map<String, TriggeredJob> jobs)
    {
        final PreferenceCache.PreferenceEntry preferences = getPreferences();
        try
        {
            JobMap taskMap = new JobMap(jobs);
            preferences.putString(agelessJobsKey, taskMap.parseToJSON().toString()).save();
        }
        catch (NetworkException e)
        {
            preferences.remove(agelessJobsKey).save();
        }
    }

    private void setLastElapsedTime(long lastTime)
    {
        getPreferences().putLong(lastElapsedKey, lastTime).save();
    }
}
