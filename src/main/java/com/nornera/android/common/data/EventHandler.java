/*
 * Callback held by an EventSubscription that receives events of type T.
 */
package com.nornera.android.common.data;

public interface EventHandler<T extends BusEvent>
{

  void handle(T event);

}
