/*
 * Holds one event type's settings: a priority and four flags, each nullable to mark "unset". build
 * turns the data into an EventConfig. The package-private constructor reads one back, and the JSON
 * methods delegate to EventConfigJson.
 */
package com.nornera.android.common.data;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class EventConfigData implements JsonModel
{
    Integer priority;
    Boolean realTime;
    Boolean forced;
    Boolean enabled;
    Boolean critical;

    /**
     * All five values are passed to the builder even when null. This method is package-private.
     */
    EventConfig build()
    {
        EventConfig.EventConfigBuilder builder = new EventConfig.EventConfigBuilder();

        return builder
                .setEnabled(enabled)
                .setPriority(priority)
                .setRealTime(realTime)
                .setForced(forced)
                .setCritical(critical)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        EventConfigJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return EventConfigJson.toJson(this);
    }

    public EventConfigData()
    {
    }

    /**
     * Fields stay null for any key that is missing or JSON null.
     */
    public EventConfigData(JSONObject json)
    {
        parseFromJSON(json);
    }

    /**
     * config must not be null. Each getter's result is copied into the matching field.
     */
    EventConfigData(EventConfig config)
    {
        priority = config.getPriority();
        realTime = config.isRealTime();
        forced = config.isForced();
        enabled = config.isEnabled();
        critical = config.isCritical();
    }
}
