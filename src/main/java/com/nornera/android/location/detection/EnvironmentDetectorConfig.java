/*
 * Holds eight tuning values for environment detection: two access-point count thresholds, two
 * average thresholds, two minimum counts, and an outdoor and an indoor integer range. A config
 * comes either from the no-argument constructor, which calls resetToDefaults, or from
 * Builder.build, which fills every unset builder field with the same default. The class has no
 * setters, so after construction only resetToDefaults changes the fields. equals, hashCode and
 * toString cover all eight fields, so two configs with equal values behave as the same key in
 * hash-based collections.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.IntegerRange;

public class EnvironmentDetectorConfig
{

    /**
     * Shared default for indoorRange, built once from -110 and -90; every config that uses the
     * default refers to this same instance.
     */
    private static final IntegerRange INDOOR_RANGE = IntegerRange.of(-110, -90);

    /**
     * Shared default for outdoorRange, built once from -70 and -50.
     */
    private static final IntegerRange OUTDOOR_RANGE = IntegerRange.of(-70, -50);

    /**
     * Defaults to 15, and secondAccessPointsNumberThreshold defaults to 8.
     */
    private int firstAccessPointsNumberThreshold;

    private int secondAccessPointsNumberThreshold;

    /**
     * Defaults to -80, and secondAccessPointsAverageThreshold defaults to -85; both are stored as
     * double although the defaults are whole numbers.
     */
    private double firstAccessPointsAverageThreshold;

    private double secondAccessPointsAverageThreshold;

    /**
     * Defaults to 1, and minimumSecondOrderAccessPoints defaults to 3.
     */
    private int minimumFirstOrderAccessPoints;

    private int minimumSecondOrderAccessPoints;

    /**
     * Non-null after either constructor, because a null range from the builder falls back to
     * OUTDOOR_RANGE or INDOOR_RANGE.
     */
    private IntegerRange outdoorRange;

    private IntegerRange indoorRange;

    public int getFirstAccessPointsNumberThreshold()
    {
        return firstAccessPointsNumberThreshold;
    }

    public int getSecondAccessPointsNumberThreshold()
    {
        return secondAccessPointsNumberThreshold;
    }

    public double getFirstAccessPointsAverageThreshold()
    {
        return firstAccessPointsAverageThreshold;
    }

    public int getMinimumFirstOrderAccessPoints()
    {
        return minimumFirstOrderAccessPoints;
    }

    public int getMinimumSecondOrderAccessPoints()
    {
        return minimumSecondOrderAccessPoints;
    }

    public double getSecondAccessPointsAverageThreshold()
    {
        return secondAccessPointsAverageThreshold;
    }

    public IntegerRange getOutdoorRange()
    {
        return outdoorRange;
    }

    public IntegerRange getIndoorRange()
    {
        return indoorRange;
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

        EnvironmentDetectorConfig that = (EnvironmentDetectorConfig) o;

        if (firstAccessPointsNumberThreshold != that.firstAccessPointsNumberThreshold)
        {
            return false;
        }
        if (secondAccessPointsNumberThreshold != that.secondAccessPointsNumberThreshold)
        {
            return false;
        }
        if (minimumFirstOrderAccessPoints != that.minimumFirstOrderAccessPoints)
        {
            return false;
        }
        if (minimumSecondOrderAccessPoints != that.minimumSecondOrderAccessPoints)
        {
            return false;
        }
        // Double.compare is used rather than !=, so two NaN thresholds count as equal and 0.0
        // differs from -0.0; this matches the bit-based hash below.
        if (Double.compare(that.firstAccessPointsAverageThreshold, firstAccessPointsAverageThreshold) != 0)
        {
            return false;
        }
        if (Double.compare(that.secondAccessPointsAverageThreshold, secondAccessPointsAverageThreshold) != 0)
        {
            return false;
        }
        // Null-safe range comparison; both constructors leave the ranges non-null, and this check
        // keeps equals from throwing if that ever stops being true.
        if (outdoorRange != null ? !outdoorRange.equals(that.outdoorRange) : that.outdoorRange != null)
        {
            return false;
        }
        return indoorRange != null ? indoorRange.equals(that.indoorRange) : that.indoorRange == null;

    }

    @Override
    public int hashCode()
    {
        int result;
        long temp;
        result = firstAccessPointsNumberThreshold;
        result = 31 * result + secondAccessPointsNumberThreshold;
        result = 31 * result + minimumFirstOrderAccessPoints;
        result = 31 * result + minimumSecondOrderAccessPoints;
        // Each double is hashed through its 64 bits, folded to 32 by XOR of the high and low
        // halves, the same scheme Double.hashCode uses.
        temp = Double.doubleToLongBits(firstAccessPointsAverageThreshold);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(secondAccessPointsAverageThreshold);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (outdoorRange != null ? outdoorRange.hashCode() : 0);
        result = 31 * result + (indoorRange != null ? indoorRange.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "EnvironmentDetectorConfig{" +
                "firstAccessPointsNumberThreshold=" + firstAccessPointsNumberThreshold +
                ", secondAccessPointsNumberThreshold=" + secondAccessPointsNumberThreshold +
                ", minimumFirstOrderAccessPoints=" + minimumFirstOrderAccessPoints +
                ", minimumSecondOrderAccessPoints=" + minimumSecondOrderAccessPoints +
                ", firstAccessPointsAverageThreshold=" + firstAccessPointsAverageThreshold +
                ", secondAccessPointsAverageThreshold=" + secondAccessPointsAverageThreshold +
                ", outdoorRange=" + outdoorRange +
                ", indoorRange=" + indoorRange +
                '}';
    }

    /**
     * Each boxed builder field that is left null, or set to null, takes its default here. For
     * example, a builder with only setFirstAccessPointsNumberThreshold(20) yields 20, 8, 1, 3,
     * -80.0, -85.0 and the two shared ranges. These defaults repeat the ones in resetToDefaults,
     * so a change to one must be made in the other, or built configs and no-argument configs will
     * differ.
     */
    private EnvironmentDetectorConfig(Builder builder)
    {
        this.firstAccessPointsNumberThreshold = (builder.firstAccessPointsNumberThreshold != null ? builder.firstAccessPointsNumberThreshold : 15);
        this.secondAccessPointsNumberThreshold = (builder.secondAccessPointsNumberThreshold != null ? builder.secondAccessPointsNumberThreshold : 8);
        this.minimumFirstOrderAccessPoints = (builder.minimumFirstOrderAccessPoints != null ? builder.minimumFirstOrderAccessPoints : 1);
        this.minimumSecondOrderAccessPoints = (builder.minimumSecondOrderAccessPoints != null ? builder.minimumSecondOrderAccessPoints : 3);
        // The int default is widened to double, and the builder's Double is unboxed only after the
        // null check, so no NullPointerException arises here.
        this.firstAccessPointsAverageThreshold = (builder.firstAccessPointsAverageThreshold != null ? builder.firstAccessPointsAverageThreshold : -80);
        this.secondAccessPointsAverageThreshold = (builder.secondAccessPointsAverageThreshold != null ? builder.secondAccessPointsAverageThreshold : -85);
        this.outdoorRange = (builder.outdoorRange != null ? builder.outdoorRange : OUTDOOR_RANGE);
        this.indoorRange = (builder.indoorRange != null ? builder.indoorRange : INDOOR_RANGE);
    }

    /**
     * Overwrites all eight fields in place. It is protected, so only this package and subclasses
     * can reset an existing config, and the config's hashCode changes along with its fields.
     */
    protected void resetToDefaults()
    {
        this.firstAccessPointsNumberThreshold = 15;
        this.secondAccessPointsNumberThreshold = 8;
        this.firstAccessPointsAverageThreshold = -80;
        this.secondAccessPointsAverageThreshold = -85;
        this.minimumFirstOrderAccessPoints = 1;
        this.minimumSecondOrderAccessPoints = 3;
        this.outdoorRange = OUTDOOR_RANGE;
        this.indoorRange = INDOOR_RANGE;
    }

    public EnvironmentDetectorConfig()
    {
        resetToDefaults();
    }

    /**
     * Boxed fields let null mean "not set"; the builder can be reused, and each build call makes a
     * new config from the current values.
     */
    public static class Builder
    {

        private Integer firstAccessPointsNumberThreshold;

        private Integer secondAccessPointsNumberThreshold;

        private Double firstAccessPointsAverageThreshold;

        private Double secondAccessPointsAverageThreshold;

        private Integer minimumFirstOrderAccessPoints;

        private Integer minimumSecondOrderAccessPoints;

        private IntegerRange outdoorRange;

        private IntegerRange indoorRange;

        /**
         * Passing null clears an earlier value, so build falls back to the default of 15.
         */
        public Builder setFirstAccessPointsNumberThreshold(Integer firstAccessPointsNumberThreshold)
        {
            this.firstAccessPointsNumberThreshold = firstAccessPointsNumberThreshold;
            return this;
        }

        public Builder setSecondAccessPointsNumberThreshold(Integer secondAccessPointsNumberThreshold)
        {
            this.secondAccessPointsNumberThreshold = secondAccessPointsNumberThreshold;
            return this;
        }

        public Builder setMinimumFirstOrderAccessPoints(Integer minimumFirstOrderAccessPoints)
        {
            this.minimumFirstOrderAccessPoints = minimumFirstOrderAccessPoints;
            return this;
        }

        public Builder setMinimumSecondOrderAccessPoints(Integer minimumSecondOrderAccessPoints)
        {
            this.minimumSecondOrderAccessPoints = minimumSecondOrderAccessPoints;
            return this;
        }

        public Builder setFirstAccessPointsAverageThreshold(Double firstAccessPointsAverageThreshold)
        {
            this.firstAccessPointsAverageThreshold = firstAccessPointsAverageThreshold;
            return this;
        }

        public Builder setSecondAccessPointsAverageThreshold(Double secondAccessPointsAverageThreshold)
        {
            this.secondAccessPointsAverageThreshold = secondAccessPointsAverageThreshold;
            return this;
        }

        public Builder setOutdoorRange(IntegerRange outdoorRange)
        {
            this.outdoorRange = outdoorRange;
            return this;
        }

        public Builder setIndoorRange(IntegerRange indoorRange)
        {
            this.indoorRange = indoorRange;
            return this;
        }

        /**
         * Delegates to the private constructor, the only place where builder values are read.
         */
        public EnvironmentDetectorConfig build()
        {
            return new EnvironmentDetectorConfig(this);
        }
    }
}
