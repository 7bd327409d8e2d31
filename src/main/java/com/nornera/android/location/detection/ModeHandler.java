package com.nornera.android.location.detection;

import com.nornera.android.common.data.Event3;

public interface ModeHandler
{
  /**
   * Updates the mode configurations in response to the given event.
   */
  void onEvent(Event3 lastEvent, ModeConfigurations modeConfigs);
}
