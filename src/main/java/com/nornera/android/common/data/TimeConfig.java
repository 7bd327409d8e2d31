/*
 * Holds two optional times, sendTime and backoffTime, and converts them to and from
 * ConfigHandlerConfig (build and a constructor) and JSON (through TimeConfigJson). sendTime
 * corresponds to ConfigHandlerConfig's self-update time.
 */
package com.nornera.android.common.data;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class TimeConfig implements JsonModel
{
    Long sendTime;
    Long backoffTime;

    /**
     * Both values are passed as they are, nulls included, in the order (sendTime, backoffTime).
     */
    public ConfigHandlerConfig build()
    {
        return new ConfigHandlerConfig(sendTime, backoffTime);
    }

    /**
     * After clear, build passes two nulls.
     */
    public void clear()
    {
        sendTime = null;
        backoffTime = null;
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        TimeConfigJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return TimeConfigJson.toJson(this);
    }

    public TimeConfig()
    {
    }

    /**
     * config must not be null. getSelfUpdateTime fills sendTime.
     */
    public TimeConfig(ConfigHandlerConfig config)
    {
        sendTime = config.getSelfUpdateTime();
        backoffTime = config.getBackoffTime();
    }

    public TimeConfig(JSONObject json)
    {
        parseFromJSON(json);
    }
}
