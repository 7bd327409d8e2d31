/*
 * Publish/subscribe contract for BusEvents. Subscriptions are added per event class via subscribe
 * or per Subscriber via register. publish takes only the event, while publishTo names the target
 * subscriptions explicitly. Named WorkerThreads run work scheduled under an SdkModule.
 */
package com.nornera.android.common.data;

import com.nornera.android.common.core.SdkModule;
import com.nornera.android.core.util.WorkerThread;

import java.util.Collection;

public interface EventBus
{

  void register(Subscriber subscriber, Collection<? extends EventSubscription> subscriptions);

  void setErrorReporter(BusErrorReporter reporter);

  void publish(BusEvent event);

  void publishTo(BusEvent event, Collection<? extends EventSubscription> subscriptions);

  void subscribe(Class<? extends BusEvent> clazz, EventSubscription subscription);

  void remove(String name);

  void schedule(String name, SdkModule scope, Runnable runnable);

  WorkerThread get(String name);

  void stop();

  void flush();

  void unsubscribe(Class<? extends BusEvent> clazz, EventSubscription subscription);

}
