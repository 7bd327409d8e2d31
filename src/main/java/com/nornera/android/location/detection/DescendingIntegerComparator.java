/*
 * Orders Integers largest first. compareDescending returns -1 when the first is greater, 1 when it
 * is smaller and 0 when they are equal, so compare(5, 3) gives -1.
 */
package com.nornera.android.location.detection;

import java.util.Comparator;

public class DescendingIntegerComparator implements Comparator
{
  @Override
  public int compare(Object o, Object t1)
  {
    return this.compareDescending((Integer) o, (Integer) t1);
  }

  public int compareDescending(Integer first, Integer second)
  {
    long difference = first.intValue() - second.intValue();
    return difference > 0L ? -1 : (difference < 0L ? 1 : 0);
  }
}
