/*
 * Holds an inclusive integer interval created through the of factory, with value equality on both
 * bounds.
 */
package com.nornera.android.core.private_;

public class IntegerRange
{
    private int min;
    private int max;

    /* package */ IntegerRange(int min, int max)
    {
        this.min = min;
        this.max = max;
    }

    public int getMin()
    {
        return min;
    }

    public int getMax()
    {
        return max;
    }

    /**
     * Both ends count: of(1, 3) contains 1 and 3 but not 4. No check orders the bounds, so of(5,
     * 2) contains nothing.
     */
    public boolean contains(int value)
    {
        return value >= min && value <= max;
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

        IntegerRange that = (IntegerRange)o;

        if (min != that.min)
        {
            return false;
        }
        if (max != that.max)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Example: of(1, 3) hashes to 31 * 1 + 3 = 34, which stays consistent with equals because
        // both compare only min and max.
        int result = min;
        result = 31 * result + max;
        return result;
    }

    @Override
    public String toString()
    {
        return "IntegerRange{" +
                "min=" + min +
                ", max=" + max +
                '}';
    }

    public static IntegerRange of(int min, int max)
    {
        return new IntegerRange(min, max);
    }
}
