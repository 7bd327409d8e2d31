/*
 * Describes a scheduler trigger. The action and the formatted trigger timestamp are always put,
 * while four optional scheduler values and the device's manufacturer and model go through
 * MapUtils.putIfNotNull. Unlike the other events here, it reads the inherited deviceInfo inside
 * getProperties, so device info must be set on the builder before buildEvent runs, just as
 * putCommonFields also requires.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.DateFormatter;
import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SchedulerTriggeredEventPayload extends CommonEvent
{
    private SchedulerTriggeredEvent schedulerData;

    @Override
    protected Map<String, Serializable> getProperties()
    {
        Map<String, Serializable> properties = new HashMap<>();

        properties.put("action_triggered", schedulerData.getAction());
        // The trigger timestamp is stored as the string from DateFormatter.formatHour, not as the
        // raw long.
        properties.put("triggering_hour",  DateFormatter.formatHour(schedulerData.getTimestamp()));

        MapUtils.putIfNotNull(properties, "trigger_type",           schedulerData.getTriggerType());
        // original_ts and trigger_diff are taken from the scheduler data as given; this class does
        // not compute the difference itself.
        MapUtils.putIfNotNull(properties, "original_ts",     schedulerData.getOriginalTimestamp());
        MapUtils.putIfNotNull(properties, "trigger_diff", schedulerData.getTimeDifference());
        MapUtils.putIfNotNull(properties, "android_standby_bucket", schedulerData.getStandbyBucket());

        // user request params
        MapUtils.putIfNotNull(properties, "manufacturer",  deviceInfo.getManufacturer());
        // deviceInfo is the field filled by the builder's setDeviceInfo, and if it was never set,
        // these two lines throw a NullPointerException.
        MapUtils.putIfNotNull(properties, "model", deviceInfo.getModel());

        return properties;
    }
/**
     * Builder implementation for {@link SchedulerTriggeredEventPayload}.
     */
    public static class Builder extends AnalyticsEvent.Builder<SchedulerTriggeredEventPayload.Builder>
    {

        private SchedulerTriggeredEvent schedulerData;

        public Builder setSchedulerData(SchedulerTriggeredEvent schedulerData)
        {
            this.schedulerData = schedulerData;
            return this;
        }


        public SchedulerTriggeredEventPayload create()
        {
            return new SchedulerTriggeredEventPayload(this);
        }

        @Override
        public Builder build()
        {
            return this;
        }
    }


    private SchedulerTriggeredEventPayload(Builder builder)
    {
        super(builder);
        this.schedulerData = builder.schedulerData;
    }
/**
     * @return Returns the event type.
     */
    @Override
    protected String getEventType()
    {
        return "scheduler_triggered_event";
    }
}
