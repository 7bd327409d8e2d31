package com.nornera.android.common.data;

/**
 * Callback the bus invokes with each matching event.
 */
public interface EventHandler<T extends Event>
{

  void handle(T event);

}
