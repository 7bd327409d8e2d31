package com.nornera.android.common.data;

import com.nornera.android.core.private_.EventEntry;

import java.util.Collections;

/**
 * Specialized Events Request Object for a single event
 */
public class SingleEventRequest extends EventsApiClientRequest
{
  /**
   * Wraps a single entry so it can be passed to enqueueRealtime.
   */
  public SingleEventRequest(EventEntry requests, ProgressListener listener)
  {
    super(Collections.singletonList(requests), listener);
  }
}
