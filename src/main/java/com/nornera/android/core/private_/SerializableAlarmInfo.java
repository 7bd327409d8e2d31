/*
 * Flat JSON-ready mirror of AlarmInfo, with the receiver class kept as a class name and the extras
 * as a plain map. It is built from an AlarmInfo or from JSON through AlarmInfoJson, which reads
 * and writes the package fields directly. toAlarmInfo turns the name back into a class and
 * rebuilds the AlarmInfo.
 */
package com.nornera.android.core.private_;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

import com.nornera.android.core.log.Logger;

public class SerializableAlarmInfo
        implements JsonModel
{

    private static final String TAG = Logger.getTag(SerializableAlarmInfo.class);

    int code;
    String action;
    String receiverClass;
    String description;
    long latency;
    long interval;
    Map<String, Object> extras;
    int alarmType;

    public SerializableAlarmInfo()
    {
        super();
    }

    public AlarmInfo toAlarmInfo()
    {
        // Null extras stay null rather than becoming an empty Extras.
        Extras alarmExtras = null;
        if(this.extras != null)
        {
            alarmExtras = new Extras(this.extras);
        }

        Class<?> receiverClassIns = null;
        try
        {
            // A null receiverClass is allowed and leaves the receiver class null.
            if(receiverClass != null)
            {
                receiverClassIns = Class.forName(receiverClass);
            }
        } catch (ClassNotFoundException e)
        {
            // An unknown class name is only logged; the alarm is still built with a null receiver
            // class.
            Log.e(TAG, "Could not find class " + receiverClass, e);
        }

        // Interval and latency are always set here, so a 0 read from JSON matches the Builder's
        // own default for an unset value.
        return new AlarmInfo.Builder()
                .setCode(code)
                .setInterval(interval)
                .setLatency(latency)
                .setAction(action)
                .setDescription(description)
                .setReceiverClass(receiverClassIns)
                .setExtras(alarmExtras)
                .setAlarmType(alarmType)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject src)
    {
        AlarmInfoJson.fromJson(this, src);
    }


    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return AlarmInfoJson.toJson(this);
    }

    public SerializableAlarmInfo(JSONObject src)
    {
        this();
        parseFromJSON(src);
    }

    public SerializableAlarmInfo(AlarmInfo alarmInfo)
    {
        code = alarmInfo.getCode();
        action = alarmInfo.getAction();
        // Stores the binary name, which is what toAlarmInfo later passes to Class.forName; for
        // nested classes it differs from the canonical name.
        receiverClass = alarmInfo.getReceiverClass() != null ? alarmInfo.getReceiverClass().getName() : null;
        description = alarmInfo.getDescription();
        latency = alarmInfo.getLatency();
        interval = alarmInfo.getInterval();
        // Keeps the map returned by getMapping, so the JSON writer later sees the extras as a map
        // of raw values.
        extras = alarmInfo.getExtras() != null ? alarmInfo.getExtras().getMapping() : null;
        alarmType = alarmInfo.getAlarmType();
    }
}
