package com.nornera.android.core.private_;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jobs keyed by id, stored as one JSON object with a record per job under "jobs".
 */
public class JobMap implements JsonModel
{
    private final Map<String, JobTriggerInfo> jobs = new HashMap<>();

    public JobMap(Map<String, TriggeredJob> jobs)
    {
        for (Map.Entry<String, TriggeredJob> entry : jobs.entrySet())
        {
            this.jobs.put(entry.getKey(), new JobTriggerInfo(entry.getValue()));
        }
    }

    public JobMap(JSONObject json) throws NetworkException
    {
        try
        {
            JSONObject jobsJson = json.optJSONObject("jobs");
            if (jobsJson != null)
            {
                Iterator<String> keys = jobsJson.keys();
                while (keys.hasNext())
                {
                    String key = keys.next();
                    jobs.put(key, new JobTriggerInfo(jobsJson.getJSONObject(key)));
                }
            }
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public Map<String, TriggeredJob> getJobs()
    {
        Map<String, TriggeredJob> result = new HashMap<>();
        for (Map.Entry<String, JobTriggerInfo> entry : jobs.entrySet())
        {
            result.put(entry.getKey(), entry.getValue().toJobSchedule());
        }
        return result;
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        try
        {
            jobs.putAll(new JobMap(json).jobs);
        }
        catch (NetworkException ignored)
        {
            // unreadable records are left out
        }
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        try
        {
            JSONObject jobsJson = new JSONObject();
            for (Map.Entry<String, JobTriggerInfo> entry : jobs.entrySet())
            {
                jobsJson.put(entry.getKey(), entry.getValue().parseToJSON());
            }
            return new JSONObject().put("jobs", jobsJson);
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
