/*
 * Bus event carrying an integer mode and the listener meant to receive VisitsModeAttributes. Two
 * requests are equal when both the mode and the listener are equal, and hashCode combines the same
 * two fields, so equal requests also hash the same.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class VisitsModeRequest
    implements BusEvent
{

  private int modeType;

  private ServiceLocationListener<VisitsModeAttributes> attributesListener;

  public VisitsModeRequest(int modeType, ServiceLocationListener<VisitsModeAttributes> attributesListener)
  {
    this.modeType = modeType;
    this.attributesListener = attributesListener;
  }

  public ServiceLocationListener<VisitsModeAttributes> getAttributesListener()
  {
    return attributesListener;
  }

  public int getModeType()
  {
    return modeType;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    VisitsModeRequest that = (VisitsModeRequest) o;

    if (modeType != that.modeType)
    {
      return false;
    }
    // Handles a null listener on either side; two null listeners count as equal.
    return attributesListener != null ? attributesListener.equals(that.attributesListener) : that.attributesListener == null;
  }

  @Override
  public int hashCode()
  {
    int result = modeType;
    // Standard 31-multiplier combination; for example, mode 0 with a null listener hashes to 0,
    // and mode 2 with a null listener to 2.
    result = 31 * result + (attributesListener != null ? attributesListener.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "VisitsModeRequest{" +
        "modeType=" + modeType +
        ", listenerAttributes=" + attributesListener +
        '}';
  }
}
