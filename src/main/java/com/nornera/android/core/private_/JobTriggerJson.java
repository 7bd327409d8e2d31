/*
 * Writes a JobTriggerInfo as "job_info", "trigger_time" and "trigger_ts", with the job info nested
 * through SerializableJobInfo's own JSON methods. Parse errors surface as an undeclared
 * NetworkException.
 */
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

public final class JobTriggerJson
{
    public static JSONObject toJson(JobTriggerInfo jobTriggerInfo) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            if(jobTriggerInfo.jobInfo != null)
                json.put("job_info", jobTriggerInfo.jobInfo.parseToJSON());
            json.put("trigger_time",jobTriggerInfo.triggerTime);
            json.put("trigger_ts",jobTriggerInfo.triggerTs);
            return json;

        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(JobTriggerInfo jobTriggerInfo, JSONObject json)
    {
        try
        {
            // A present "job_info" always replaces the field with a new object; getJSONObject
            // throws if the value is not an object.
            if (!json.isNull("job_info"))
            {
                jobTriggerInfo.jobInfo = new SerializableJobInfo();
                jobTriggerInfo.jobInfo.parseFromJSON(json.getJSONObject("job_info"));
            }
            // Missing or JSON-null times keep their current values, 0 after the no-argument
            // constructor.
            if (!json.isNull("trigger_time"))
            {
                jobTriggerInfo.triggerTime = json.getLong("trigger_time");
            }
            if (!json.isNull("trigger_ts"))
            {
                jobTriggerInfo.triggerTs = json.getLong("trigger_ts");
            }
        }
        catch (JSONException e)
        {
            throw sneakyThrow(new NetworkException("Failed to parse json: " + e.getMessage(), e));
        }
    }

    // Throws the checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
