package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public interface ModeHandler
{
  /**
   * Updates the mode configurations in response to the given event.
   */
  void onEvent(BusEvent lastEvent, ModeConfigurations modeConfigs);
}
