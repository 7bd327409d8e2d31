package com.nornera.android.common.data;

import com.nornera.android.common.core.CommonModules;

import java.util.Arrays;
import java.util.List;

/**
 * Re-publishes every listed BusEvent as an Event built by the RequestFactory, through one shared
 * subscription.
 */
public class EventRegistrar implements Flushable
{
  private final EventBus          stream;
  protected     EventSubscription<BusEvent> processor;

  public EventRegistrar(EventBus stream, final RequestFactory requestFactory)
  {
    this.stream = stream;

    this.processor = new EventSubscription<BusEvent>(CommonModules.EVENTS,
        EventRegistrar.class.getSimpleName(), new EventHandler<BusEvent>()
    {
      @Override public void handle(BusEvent busEvent)
      {
        // A null result means the factory made no request for this event, so nothing is published.
        Event event = requestFactory.buildRequest(busEvent);
        if (event != null)
        {
          EventRegistrar.this.stream.publish(event);
        }
      }
    });
  }

  /**
   * Subscribes the same processor to each class in getEventClasses; a class missing from that list
   * is never converted.
   */
  @Override public void flush()
  {
    for (Class<? extends BusEvent> clazz : getEventClasses())
    {
      stream.subscribe(clazz, processor);
    }
  }

  /**
   * Returns a fixed-size list built fresh on every call; add new BusEvent types here for them to be
   * handled.
   */
  public List<Class<? extends BusEvent>> getEventClasses()
  {
    return  Arrays.asList(
        SessionStartedEvent.class,
        BackupDetectionEvent.class,
        CustomEvent.class,
        DependenciesInfoEvent.class,
        FirstOpeningEventData.class,
        GeneralDataEvent.class,
        IrregularityEvent.class,
        PrivacyEventData.class,
        RequestPerformedEvent.class,
        SchedulerTriggeredEvent.class,
        ScreenViewEventData.class,
        SdkInitializationTimeEvent.class,
        StorageOperationEvent.class,
        UserSessionEventData.class
    );
  }
}
