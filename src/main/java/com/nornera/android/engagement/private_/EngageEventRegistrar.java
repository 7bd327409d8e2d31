/*
 * Connects the event bus to a RequestFactory. A single subscription handler maps each received bus
 * event and republishes the mapped event on the same bus. The constructor only prepares the
 * subscription; flush registers it for the five push and resource event types, so nothing is
 * handled before flush is called.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.Event;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.EventHandler;
import com.nornera.android.common.data.EventSubscription;
import com.nornera.android.common.data.Flushable;
import com.nornera.android.common.data.RequestFactory;
import com.nornera.android.engagement.core.EngageModules;

import java.util.Arrays;
import java.util.List;

public class EngageEventRegistrar implements Flushable
{

    /**
     * Created once in the constructor and reused for every event type in flush.
     */
    protected EventSubscription<BusEvent> eventListener;

    private final EventBus eventBus;

    public EngageEventRegistrar(EventBus eventBus, final RequestFactory requestFactory)
    {
        this.eventBus = eventBus;
        // The subscription is identified by the producer module constant and this class's simple
        // name.
        eventListener = new EventSubscription<BusEvent>(EngageModules.EVENTS_PRODUCER_MODULE,
                EngageEventRegistrar.class.getSimpleName(),
                new EventHandler<BusEvent>()
                {
                    @Override
                    public void handle(final BusEvent event)
                    {
                        Event request = requestFactory.buildRequest(event);
                        // Events the factory does not map come back as null and are not published.
                        if(request != null)
                        {
                            EngageEventRegistrar.this.eventBus.publish(request);
                        }
                    }
                });
    }

    @Override
    public void flush()
    {
        for (Class<? extends BusEvent> eventType : getEventTypes())
        {
            eventBus.subscribe(eventType, eventListener);
        }
    }

    /**
     * Arrays.asList gives a fixed-size list, so callers cannot add or remove types; its order is
     * the subscription order in flush.
     */
    public List<Class<? extends BusEvent>> getEventTypes()
    {
        return Arrays.<Class<? extends BusEvent>>asList(
                PushClickEvent.class,
                PushStateEvent.class,
                PushPresentedEvent.class,
                PushReceivedEvent.class,
                ResourceRequestEvent.class);
    }
}
