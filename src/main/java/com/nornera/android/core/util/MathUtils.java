package com.nornera.android.core.util;

public final class MathUtils
{
    private MathUtils()
    {
    }

    public static double clamp(double value, double min, double max)
    {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The straight line with the given slope and intercept, evaluated at x.
     */
    public static double linear(double slope, double intercept, double x)
    {
        return slope * x + intercept;
    }
}
