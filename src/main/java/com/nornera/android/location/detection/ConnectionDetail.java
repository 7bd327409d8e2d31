/*
 * Holds the scan size, similarity and score from a network scan match. Values are set once through
 * the nested Builder and read back through getters, since the instance has no setters.
 */
package com.nornera.android.location.detection;

/**
 * Class used to hold metadata about the Network scan matching process.
 */
public class ConnectionDetail
{

    private Integer scanSize;

    private Double similarity;

    /**
     * This is a primitive, so it reads 0.0 when the builder never set it, whereas scanSize and
     * similarity stay null.
     */
    private double score;

    public Integer getScanSize()
    {
        return this.scanSize;
    }

    public Double getSimilarity()
    {
        return this.similarity;
    }

    public double getScore()
    {
        return this.score;
    }

    private ConnectionDetail( Builder builder)
    {
        this.scanSize = builder.scanSize;
        this.similarity = builder.similarity;
        this.score = builder.score;
    }

    public static class Builder
    {
        private Integer scanSize;

        private Double similarity;

        private double score;

        public Builder setScanSize( Integer scanSize )
        {
            this.scanSize = scanSize;
            return this;
        }

        public Builder setSimilarity( Double similarity )
        {
            this.similarity = similarity;
            return this;
        }

        public Builder setScore( double score )
        {
            this.score = score;
            return this;
        }

        /**
         * Copies the builder's current values into a new instance, so further setter calls on the
         * same builder do not affect objects already built.
         */
        public ConnectionDetail build()
        {
            return new ConnectionDetail( this );
        }
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        ConnectionDetail that = ( ConnectionDetail ) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the doubleToLongBits hashing below, so equal objects hash alike.
        if( Double.compare( that.score, score ) != 0 ) return false;
        if( scanSize != null ? !scanSize.equals( that.scanSize ) : that.scanSize != null )
        {
            return false;
        }
        return similarity != null ? similarity.equals( that.similarity ) : that.similarity == null;

    }

    @Override
    public int hashCode()
    {
        int result;
        long temp;
        result = scanSize != null ? scanSize.hashCode() : 0;
        result = 31 * result + ( similarity != null ? similarity.hashCode() : 0 );
        // doubleToLongBits turns the score into 64 bits, which are then folded to an int by XORing
        // the high and low halves.
        temp = Double.doubleToLongBits( score );
        result = 31 * result + ( int ) ( temp ^ ( temp >>> 32 ) );
        return result;
    }

    @Override
    public String toString()
    {
        return "NetworkMatcherMetadata{" +
                "scanSize=" + scanSize +
                ", similarity=" + similarity +
                ", score=" + score +
                '}';
    }
}
