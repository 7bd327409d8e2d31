/*
 * Holds a TriggeredJob in a JSON-ready form: an optional SerializableJobInfo plus two trigger
 * times. JobTriggerJson reads and writes the package fields, and toJobSchedule rebuilds the
 * TriggeredJob.
 */
package com.nornera.android.core.private_;

import org.json.JSONObject;

public class JobTriggerInfo implements JsonModel
{
    SerializableJobInfo jobInfo;
    /**
     * Holds the elapsed-realtime trigger value; triggerTs holds the value of getTriggerTime.
     */
    long triggerTime;
    long triggerTs;

    public JobTriggerInfo()
    {
        super();
    }


    public TriggeredJob toJobSchedule()
    {

        // Without job info the rebuilt TriggeredJob carries a null config.
        JobConfig jobConfig = jobInfo != null ? jobInfo.toJobConfig() : null;

        return new TriggeredJob(jobConfig, triggerTime, triggerTs);
    }

    @Override
    public void parseFromJSON(JSONObject src)
    {
        JobTriggerJson.fromJson(this, src);
    }


    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return JobTriggerJson.toJson(this);
    }

    public JobTriggerInfo(JSONObject src)
    {
        this();
        parseFromJSON(src);
    }

    public JobTriggerInfo(TriggeredJob triggeredJob)
    {

        final JobConfig jobConfig = triggeredJob.getInfo();
        // A null config leaves jobInfo null, and the JSON then has no "job_info" key.
        if (jobConfig != null)
        {
            jobInfo = new SerializableJobInfo(jobConfig);
        }
        triggerTime = triggeredJob.getTriggerElapsedRealtime();
        triggerTs = triggeredJob.getTriggerTime();
    }
}
