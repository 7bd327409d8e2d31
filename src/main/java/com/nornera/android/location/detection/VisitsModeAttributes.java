package com.nornera.android.location.detection;

import com.nornera.android.common.data.Event;

/**
 * Marker event with no data of its own.
 */
public class VisitsModeAttributes
    implements Event
{

  public VisitsModeAttributes()
  {
  }

}
