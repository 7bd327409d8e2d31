/*
 * Builds EventEntry records from a timestamp, a data map converted to JSON through JsonUtils, an
 * event type and a priority; createRecordDefault fills in Integer.MAX_VALUE as the priority.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.util.JsonUtils;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class RecordFactory
{
    public RecordFactory()
    {
    }

    public EventEntry createRecord(final Long timestamp, final Map<String, Serializable> data, final String type, final int priority)
    {
        JSONObject json = JsonUtils.toJsonObject(data);

        return new EventEntry.EventEntryBuilder()
        .setTimestamp(timestamp)
        .setValues(json)
        .setEventType(type)
        .setPriority(priority)
        .build();
    }

    public EventEntry createRecordDefault(final Long timestamp, final Map<String, Serializable> data, final String type)
    {
        return createRecord(timestamp, data, type, Integer.MAX_VALUE);
    }

}
