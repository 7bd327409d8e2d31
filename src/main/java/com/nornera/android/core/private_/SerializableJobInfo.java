/*
 * Flat JSON-ready mirror of JobConfig, with the job service kept as a class name and the extras as
 * a plain map. JobInfoSerializer reads and writes the package fields for the JSON methods.
 * toJobConfig turns the name back into a class and rebuilds the config, which is how
 * JobTriggerInfo restores a stored job.
 */
package com.nornera.android.core.private_;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

import com.nornera.android.core.log.Logger;

public class SerializableJobInfo implements JsonModel
{

    private static final String TAG = Logger.getTag(SerializableJobInfo.class);

    int jobId;
    long interval;
    /**
     * Holds the JobConfig max delay, which buildJobInfo uses as the override deadline.
     */
    long deadline;
    long latency;
    String className;
    String action;
    String description;
    Map<String, Object> extras;
    int networkType;
    int backoffPolicy;
    boolean requiresCharging;
    /**
     * Boxed so that a missing flex stays null; buildJobInfo then calls the single-argument
     * setPeriodic.
     */
    Long flex;
    /**
     * Holds the JobConfig dedicated-schedule flag, passed through unchanged in both directions.
     */
    boolean requiresDeviceIdle;

    boolean persisted;

    public SerializableJobInfo()
    {
        super();
    }


    /**
     * Unlike JobSchedulerHelper.toJobConfig, sets interval, latency and max delay together
     * whatever the periodicity, leaving buildJobInfo to choose by hasInterval.
     */
    public JobConfig toJobConfig()
    {
        Extras jobExtras = null;
        if (extras != null)
        {
            jobExtras = new Extras(extras);
        }

        // An unresolvable class is logged and leaves the job service null; a null className also
        // leaves it null.
        Class<?> targetClass = null;
        try
        {
            // Class.forName loads and initialises the class; a null or unknown name leaves the job
            // service null.
            targetClass = className != null ? Class.forName(className) : null;
        }
        catch (ClassNotFoundException e)
        {
            Log.e(TAG, "Could not find class " + className, e);
        }

        return new JobConfig.Builder()
                .setJobId(jobId)
                .setInterval(interval)
                .setMaxDelay(deadline)
                .setLatency(latency)
                .setJobService(targetClass)
                .setAction(action)
                .setDescription(description)
                .setExtras(jobExtras)
                .setNetworkType(networkType)
                .setBackoffPolicy(backoffPolicy)
                .setRequiresCharging(requiresCharging)
                .setPeriodFlex(flex)
                .setDedicatedSchedule(requiresDeviceIdle)
                .setPersisted(persisted)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject src)
    {
        JobInfoSerializer.fromJson(this, src);
    }


    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return JobInfoSerializer.toJson(this);
    }

    public SerializableJobInfo(JSONObject src)
    {
        this();
        parseFromJSON(src);
    }

    public SerializableJobInfo(JobConfig jobConfig)
    {
        jobId = jobConfig.getJobId();
        interval = jobConfig.getInterval();
        deadline = jobConfig.getMaxDelay();
        latency = jobConfig.getLatency();
        // Binary name, so that nested service classes resolve again through Class.forName.
        className = jobConfig.getJobService() != null ? jobConfig.getJobService().getName() : null;
        action = jobConfig.getAction();
        description = jobConfig.getDescription();
        // Extras are stored as the raw map from getMapping, or null when the config has none.
        extras = jobConfig.getExtras() != null ? jobConfig.getExtras().getMapping() : null;
        networkType = jobConfig.getNetworkType();
        backoffPolicy = jobConfig.getBackoffPolicy();
        requiresCharging = jobConfig.isRequiresCharging();
        flex = jobConfig.getPeriodFlex();
        requiresDeviceIdle = jobConfig.isDedicatedSchedule();
        persisted = jobConfig.isPersisted();
    }
}
