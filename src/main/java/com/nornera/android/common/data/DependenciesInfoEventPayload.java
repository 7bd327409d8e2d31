/*
 * Reports dependency information by converting a DependenciesInfoEvent's Google Play services info
 * into the property map, under the type "dependencies_info_event".
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DependenciesInfoEventPayload extends CommonEvent
{
    private DependenciesInfoEvent dependencies;


    @Override
    protected Map<String, Serializable> getProperties()
    {
        // Wrapping the converted map in a new HashMap gives buildEvent its own mutable map for the
        // common fields; any key that the conversion shares with those fields is replaced by the
        // common value.
        return new HashMap( GooglePlayServicesInfoJson.toMap(dependencies.getGooglePlayServicesInfo()));

    }
/**
     * Builder implementation for {@link DependenciesInfoEventPayload}.
     */
    public static class Builder extends AnalyticsEvent.Builder<DependenciesInfoEventPayload.Builder>
    {
        private DependenciesInfoEvent dependencies;

        public Builder setDependencies(DependenciesInfoEvent dependencies)
        {
            this.dependencies = dependencies;
            return this;
        }


        public DependenciesInfoEventPayload create()
        {
            return new DependenciesInfoEventPayload(this);
        }

        @Override
        public Builder build()
        {
            return this;
        }
    }


    private DependenciesInfoEventPayload(Builder builder)
    {
        super(builder);
        this.dependencies = builder.dependencies;
    }
/**
     * @return Returns the event type.
     */
    @Override
    protected String getEventType()
    {
        return "dependencies_info_event";
    }
}
