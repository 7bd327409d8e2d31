/*
 * Analytics event for a resource request, built from a ResourceRequestEvent through
 * ResourceRequestEventBuilder.create. It reports the event type "resource_request_event" and a
 * single property holding the request's duration.
 */
package com.nornera.android.engagement.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ResourceRequestEventData extends EngageBaseEvent
{

    private ResourceRequestEvent resourceRequest;

    private ResourceRequestEventData(ResourceRequestEventBuilder builder)
    {
        super(builder);
        this.resourceRequest = builder.resourceRequest;
    }

    @Override
    protected String getEventType()
    {
        return "resource_request_event";
    }

    @Override
    public Map<String, Serializable> getProperties()
    {
        Map<String, Serializable> properties = new HashMap<>();
        // The long duration is autoboxed to Long, which is Serializable. For example, a duration
        // of 250 gives {load_duration=250}.
        properties.put("load_duration", resourceRequest.getDuration());
        return properties;
    }

    public static class ResourceRequestEventBuilder extends Builder
    {

        private ResourceRequestEvent resourceRequest;

        public ResourceRequestEventBuilder setResourceRequest(ResourceRequestEvent resourceRequest)
        {
            this.resourceRequest = resourceRequest;
            return self();
        }

        public ResourceRequestEventData create()
        {
            return new ResourceRequestEventData(this);
        }

        public ResourceRequestEventBuilder self()
        {
            return this;
        }

        /**
         * Returns the builder, not the event; EngageEventMapper obtains the event from create
         * instead.
         */
        @Override
        public Object build()
        {
            return self();
        }
    }
}
