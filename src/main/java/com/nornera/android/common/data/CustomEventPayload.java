/*
 * Carries a caller-defined event: its name goes under "event_name", and its property map, when
 * present and non-empty, is nested under "custom_properties"; the type is always "custom_event".
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CustomEventPayload extends CommonEvent
{
    private CustomEvent customEventData;


    @Override
    protected Map<String, Serializable> getProperties()
    {
        Map<String, Serializable> properties = new HashMap<>();

        properties.put("event_name", customEventData.getEventName());

        // Raw Map type, so its keys and values are not checked against String and Serializable
        // here.
        Map eventProperties = customEventData.getProperties();

        // Null and empty maps are treated alike, so an event without custom properties has no
        // custom_properties key at all.
        if (eventProperties != null && eventProperties.size() != 0)
        {
            // The HashMap copy is Serializable, so it fits the map's value type, and later changes
            // to the caller's map do not alter it.
            properties.put("custom_properties", new HashMap(eventProperties));
        }

        return  properties;
    }
/**
     * Builder implementation for {@link CustomEventPayload}.
     */
    public static class Builder extends AnalyticsEvent.Builder<CustomEventPayload.Builder>
    {

        private CustomEvent customEventData;

        public Builder setCustomEventData(CustomEvent customEventData)
        {
            this.customEventData = customEventData;
            return this;
        }


        public CustomEventPayload create()
        {
            return new CustomEventPayload(this);
        }

        @Override
        public Builder build()
        {
            return this;
        }
    }


    private CustomEventPayload(Builder builder)
    {
        super(builder);
        this.customEventData = builder.customEventData;
    }
/**
     * @return Returns the event type.
     */
    @Override
    protected String getEventType()
    {
        return "custom_event";
    }
}
