/*
 * Holds the distance, average accuracy and score from a GPS match, set once through the nested
 * Builder and compared by value.
 */
package com.nornera.android.location.detection;

/**
 * Class used to hold metadata about the GPS scan matching process.
 */
public class GpsMatcherMetadata
{

    /**
     * Float wrappers let distance and averageAccuracy stay null when not set, while score, a
     * primitive, defaults to 0.0.
     */
    private Float distance;

    private Float averageAccuracy;

    private double score;

    public Float getDistance()
    {
        return this.distance;
    }

    public Float getAverageAccuracy()
    {
        return this.averageAccuracy;
    }

    public double getScore()
    {
        return this.score;
    }

    private GpsMatcherMetadata(Builder builder)
    {
        this.distance = builder.distance;
        this.averageAccuracy = builder.averageAccuracy;
        this.score = builder.score;
    }

    public static class Builder
    {
        private Float distance;

        private Float averageAccuracy;

        private double score;

        public Builder setDistance(Float distance)
        {
            this.distance = distance;
            return this;
        }

        public Builder setAverageAccuracy(Float averageAccuracy)
        {
            this.averageAccuracy = averageAccuracy;
            return this;
        }

        public Builder setScore(double score)
        {
            this.score = score;
            return this;
        }

        /**
         * Copies the builder's current values, so later setter calls do not change metadata
         * already built.
         */
        public GpsMatcherMetadata build()
        {
            return new GpsMatcherMetadata(this);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GpsMatcherMetadata that = (GpsMatcherMetadata) o;

        // Double.compare for score and Float.equals for the wrappers both compare bit patterns, so
        // NaN equals NaN and 0.0 differs from -0.0; this keeps equals in line with hashCode.
        if (Double.compare(that.score, score) != 0) return false;
        if (distance != null ? !distance.equals(that.distance) : that.distance != null) return false;
        return averageAccuracy != null ? averageAccuracy.equals(that.averageAccuracy) : that.averageAccuracy == null;

    }

    @Override
    public int hashCode()
    {
        int result;
        long temp;
        result = distance != null ? distance.hashCode() : 0;
        result = 31 * result + (averageAccuracy != null ? averageAccuracy.hashCode() : 0);
        // The score's 64-bit pattern is folded to 32 bits by XORing its high and low halves before
        // it joins the hash of the two floats.
        temp = Double.doubleToLongBits(score);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "GpsMatcherMetadata{" +
                "distance=" + distance +
                ", averageAccuracy=" + averageAccuracy +
                ", score=" + score +
                '}';
    }
}
