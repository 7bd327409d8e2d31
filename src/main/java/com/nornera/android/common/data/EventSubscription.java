/*
 * Immutable triple of module scope, name and handler that describes one listener on the EventBus.
 * ConfigProvider, for example, uses its class's simple name as the name.
 */
package com.nornera.android.common.data;

import com.nornera.android.common.core.SdkModule;

public class EventSubscription<EventType extends BusEvent>
{

  private final SdkModule scope;

  private final String name;

  private final EventHandler<EventType> handler;

  public EventSubscription(SdkModule scope, String name, EventHandler<EventType> handler)
  {
    this.scope = scope;
    this.name = name;
    this.handler = handler;
  }

  public SdkModule getScope()
  {
    return scope;
  }

  public String getName()
  {
    return name;
  }

  public EventHandler<EventType> getHandler()
  {
    return handler;
  }

}
