/*
 * Bus event type with no data; the attributes listener is typed on it.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class VisitsModeAttributes
    implements BusEvent
{

  public VisitsModeAttributes()
  {
  }

}
