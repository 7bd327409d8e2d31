package com.nornera.android.core.util;

import java.util.HashSet;
import java.util.Set;

public final class SetUtils
{
    private SetUtils()
    {
    }

    /**
     * Jaccard index: the size of the intersection over the size of the union; two empty sets give
     * 0.
     */
    public static <T> double similarity(Set<T> first, Set<T> second)
    {
        Set<T> union = new HashSet<>(first);
        union.addAll(second);
        if (union.isEmpty())
        {
            return 0d;
        }
        Set<T> intersection = new HashSet<>(first);
        intersection.retainAll(second);
        return (double) intersection.size() / union.size();
    }
}
