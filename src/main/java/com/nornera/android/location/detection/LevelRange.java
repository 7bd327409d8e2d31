package com.nornera.android.location.detection;

import com.nornera.android.core.private_.IntegerRange;

/**
 * Signal level range as read from JSON, turned into an IntegerRange.
 */
public class LevelRange
{
    int min;

    int max;

    public IntegerRange toImmutable()
    {
        return IntegerRange.of(min, max);
    }
}
