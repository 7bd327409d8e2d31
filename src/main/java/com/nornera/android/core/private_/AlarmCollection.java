/*
 * Holds alarm records keyed by string and converts them to a plain map of Alarm objects or to and
 * from JSON. The JSON work goes to AlarmCollectionJson, which reads and replaces the
 * package-visible alarms field directly.
 */
package com.nornera.android.core.private_;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlarmCollection
        implements JsonModel
{

    /**
     * Stays null until the JSON constructor finds an "alarms" key or the map constructor fills it;
     * toMap and the JSON writer both handle null.
     */
    HashMap<String, AlarmRecord> alarms;

    public AlarmCollection()
    {
        super();
    }

    public Map<String, Alarm> toMap()
    {
        // A null field yields an empty map, not null.
        Map<String, Alarm> result = new HashMap<>();
        if(alarms != null)
        {
            for(Map.Entry<String, AlarmRecord> memberRecord : alarms.entrySet())
            {
                result.put(memberRecord.getKey(), memberRecord.getValue().toAlarm());
            }
        }
        return result;
    }

    @Override
    public void parseFromJSON(JSONObject src)
    {
        AlarmCollectionJson.fromJson(this, src);
    }


    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return AlarmCollectionJson.toJson(this);
    }

    public AlarmCollection(JSONObject src) throws NetworkException
    {
        this();
        parseFromJSON(src);
    }

    public AlarmCollection(Map<String, Alarm> alarms)
    {
        // Each Alarm is wrapped in a new AlarmRecord under the same key.
        this.alarms = new HashMap<>();
        for(Map.Entry<String, Alarm> entry : alarms.entrySet())
        {
            this.alarms.put(entry.getKey(), new AlarmRecord(entry.getValue()));
        }
    }
}
