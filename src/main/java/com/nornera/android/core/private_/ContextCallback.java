package com.nornera.android.core.private_;

import android.content.Context;

/**
 * Callback notified with a context and the record of a request.
 */
public interface ContextCallback
{

  /**
   * Receives the context together with the record of the request being initialised.
   */
  void onInit(Context context, RequestRecord requestRecord);
}
