package com.nornera.android.common.data;

import com.nornera.android.core.private_.ContextCallback;

/**
 * The {@link EventSender} implementations handle the processing of the {@link Event} objects.
 */
public interface EventSender
{

  /**
   * Starts the {@link EventSender}.
   */
  void start();

  /**
   * Sends an {@link Event}.
   *
   * @param event the {@link Event}.
   * @param callback the callback that will be executed depending on the result of the event being
   * sent.
   * @see EventCallback
   */
  void send(Event event, EventCallback callback);

  /**
   * Stops the {@link EventSender}.
   */
  void stop();

  /**
   * Flushes the pending events.
   */
  void flush();

  /**
   * Gives the callback tied to this sender's context; what it does is left to implementations.
   */
  ContextCallback getContextCallback();
}
