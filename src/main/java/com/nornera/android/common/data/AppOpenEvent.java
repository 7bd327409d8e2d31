/*
 * Event with no properties of its own, so buildEvent sends only the common fields under the type
 * "app_open_event".
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AppOpenEvent extends CommonEvent
{


    @Override
    protected Map<String, Serializable> getProperties()
    {
        // This must be a fresh mutable map, because buildEvent writes the common fields into
        // whatever is returned here.
        return new HashMap<>();
    }
/**
     * Builder implementation for {@link AppOpenEvent}.
     */
    public static class Builder extends AnalyticsEvent.Builder<AppOpenEvent.Builder>
    {

        /**
         * Returns this so that the inherited setters, which end by calling build(), keep chaining;
         * create() is what makes the event.
         */
        @Override
        public Builder build()
        {
            return this;
        }

        public AppOpenEvent create()
        {
            return new AppOpenEvent(this);
        }
    }

    private AppOpenEvent(Builder builder)
    {
        super(builder);
    }
/**
     * @return Returns the event type.
     */
    @Override
    protected String getEventType()
    {
        return "app_open_event";
    }
}
