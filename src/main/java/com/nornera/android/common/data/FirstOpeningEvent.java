package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * First opening event; it sends only the common fields.
 */
public class FirstOpeningEvent extends CommonEvent
{

    @Override
    protected Map<String, Serializable> getProperties()
    {
        // A new mutable map, since the common fields are added to it afterwards.
        return new HashMap<>();
    }
/**
     * Builder implementation for {@link FirstOpeningEvent}.
     */
    public static class Builder extends AnalyticsEvent.Builder<FirstOpeningEvent.Builder>
    {

        @Override
        public Builder build()
        {
            return this;
        }

        /**
         * Builds the event from whatever the builder holds; nothing is validated here.
         */
        public FirstOpeningEvent create()
        {
            return new FirstOpeningEvent(this);
        }
    }

    private FirstOpeningEvent(Builder builder)
    {
        super(builder);
    }
/**
     * @return Returns the event type.
     */
    @Override
    protected String getEventType()
    {
        return "first_opening_event";
    }
}
