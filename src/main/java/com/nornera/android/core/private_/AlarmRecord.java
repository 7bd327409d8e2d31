/*
 * JSON form of an Alarm: built from an Alarm or from a JSONObject, serialized through
 * AlarmJsonParser, and turned back into an Alarm with toAlarm.
 */
package com.nornera.android.core.private_;

import org.json.JSONObject;

public class AlarmRecord implements JsonModel
{
    /**
     * Null after the no-arg constructor or after reading JSON without alarm_info; toAlarm needs it
     * set.
     */
    SerializableAlarmInfo alarmInfo;

    /**
     * Holds the Alarm's elapsed-realtime trigger, while triggerTimestamp holds the Alarm's
     * triggerTime.
     */
    long triggerTime;

    long triggerTimestamp;

    public Alarm toAlarm()
    {
        return new Alarm.AlarmBuilder()
                .setInfo(alarmInfo.toAlarmInfo())
                .setTriggerElapsedRealtime(triggerTime)
                .setTriggerTime(triggerTimestamp)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        AlarmJsonParser.fillFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return AlarmJsonParser.toJson(this);
    }

    public AlarmRecord()
    {
    }

    public AlarmRecord(JSONObject json)
    {
        this();
        parseFromJSON(json);
    }

    public AlarmRecord(Alarm alarm)
    {
        this.alarmInfo = new SerializableAlarmInfo(alarm.getInfo());
        this.triggerTime = alarm.getTriggerElapsedRealtime();
        this.triggerTimestamp = alarm.getTriggerTime();
    }
}
