package com.nornera.android.core.util;

import java.util.ArrayList;
import java.util.Collection;

public final class CollectionUtils
{
    private CollectionUtils()
    {
    }

    /**
     * Same elements in the same iteration order; collections without equals of their own, such as
     * queues, compare this way too.
     */
    public static boolean equals(Collection<?> first, Collection<?> second)
    {
        if (first == null || second == null)
        {
            return first == second;
        }
        return new ArrayList<>(first).equals(new ArrayList<>(second));
    }
}
