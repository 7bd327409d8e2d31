/*
 * Orders usage events by ascending timestamp so that standby changes can be consumed in time
 * order.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.UsageEvent;

import java.util.Comparator;

public class StandbyBucketEventComparator implements Comparator<UsageEvent>
{
    public int compareByTimestamp(UsageEvent lhs, UsageEvent rhs)
    {
        // Returning only the sign avoids narrowing the long difference to int, which could flip
        // its sign.
        long diff = lhs.getTimestamp() - rhs.getTimestamp();

        if (diff < 0)
        {
            return -1;
        }
        else if (diff > 0)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    @Override
    public int compare(UsageEvent lhs, UsageEvent rhs)
    {
        return compareByTimestamp(lhs, rhs);
    }
}
