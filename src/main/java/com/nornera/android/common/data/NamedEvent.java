/*
 * Event whose type is the name given to the builder rather than a constant, with properties taken
 * from a PovRecord through PovEventRecord.toMap.
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NamedEvent extends CommonEvent
{
    private final PovRecord eventData;
    /**
     * Returned as the event type; if the builder never set it, buildEvent stores null under
     * event_type.
     */
    private final String eventName;

    private NamedEvent(Builder builder)
    {
        super(builder);

        this.eventData = builder.eventData;
        this.eventName = builder.eventName;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected Map<String, Serializable> getProperties()
    {
        // The record is wrapped anew on each call, so repeated buildEvent calls convert it again.
        PovEventRecord povEventRecord = new PovEventRecord(eventData);
        // putAll into a fresh HashMap gives buildEvent its own mutable map, and the common fields
        // then replace any matching keys.
        Map<String,Serializable> values =  new HashMap<>();
        values.putAll(povEventRecord.toMap());
        return values;
    }
/**
     * Builder implementation for {@link NamedEvent}.
     */
    public static class Builder extends AnalyticsEvent.Builder<Builder>
    {

        private PovRecord eventData;
        private String eventName;

        @Override
        public Builder build()
        {
            return this;
        }

        public Builder setEventData(PovRecord eventData)
        {
            this.eventData = eventData;
            return this;
        }

        public NamedEvent create()
        {
            return new NamedEvent(this);
        }

        public Builder setEventName(String eventName)
        {
            this.eventName = eventName;
            return this;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getEventType()
    {
        return eventName;
    }
}
