/*
 * Analytics event for a push state change, built from a PushStateEvent through
 * PushEventBuilder.create. It reports the event type "push_notification_event" and properties
 * holding the push message id and the state string.
 */
package com.nornera.android.engagement.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PushEventData extends EngageBaseEvent
{

    private PushStateEvent pushEvent;

    private PushEventData(PushEventBuilder builder)
    {
        super(builder);
        this.pushEvent = builder.pushEvent;
    }

    @Override
    protected String getEventType()
    {
        return "push_notification_event";
    }

    @Override
    public Map<String, Serializable> getProperties()
    {
        // Example: state "clicked" for a message whose id is m gives {push_id=m, state=clicked}.
        Map<String, Serializable> properties = new HashMap<>();
        properties.put("push_id", pushEvent.getMessage().getId());
        properties.put("state", pushEvent.getState());
        return properties;
    }

    public static class PushEventBuilder extends Builder
    {

        private PushStateEvent pushEvent;

        public PushEventBuilder setPushEvent(PushStateEvent pushEvent)
        {
            this.pushEvent = pushEvent;
            return self();
        }

        public PushEventData create()
        {
            return new PushEventData(this);
        }

        public PushEventBuilder self()
        {
            return this;
        }

        /**
         * Returns the builder itself; the event object comes from create, which is what
         * EngageEventMapper calls.
         */
        @Override
        public Object build()
        {
            return self();
        }
    }

}
