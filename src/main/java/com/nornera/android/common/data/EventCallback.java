package com.nornera.android.common.data;

import com.nornera.android.core.private_.ApiException;

/**
 * Use this callback to be notified when the event has been sent or if any error occurred while sending it.
 */
public interface EventCallback
{

  /**
   * Callback executed when an error occurs while the {@link Event} is being processed.
   *
   * @param apiException The API exception.
   * @see ApiException
   */
  void onError(ApiException apiException);

  /**
   * This callback will be executed when the event has been successfully sent.
   */
  void onComplete();

}
