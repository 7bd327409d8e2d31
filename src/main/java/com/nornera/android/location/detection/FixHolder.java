/*
 * Wraps a GPS fix with its address and a flag for whether the fix came from a mock provider.
 * Instances are built through the nested Builder and compared by value across all three fields.
 */
package com.nornera.android.location.detection;

import com.nornera.android.location.models.SerializableAddress;

/**
 * This is a fingerprint scan containing the results of a gps scan and address
 */
public class FixHolder
{

    private GpsFix gpsFix;

    private SerializableAddress address;

    /**
     * This is a primitive, so it is false unless the builder sets it.
     */
    private boolean fromMockProvider;

    private FixHolder( Builder builder)
    {
        this.gpsFix = builder.gpsFix;
        this.address = builder.address;
        this.fromMockProvider = builder.fromMockProvider;
    }

    /**
     * Copies all three fields into a new builder so one can be changed and a new holder built; the
     * fix and address objects are shared, not copied.
     */
    public Builder toBuilder()
    {
        return new Builder()
                .gpsFix( gpsFix )
                .fromMockProvider( fromMockProvider )
                .address( address );
    }

    public GpsFix getGpsFix()
    {
        return gpsFix;
    }

    public SerializableAddress getAddress()
    {
        return address;
    }

    public boolean isFromMockProvider()
    {
        return fromMockProvider;
    }

    /**
     * Falls back to 0 when there is no fix, so a caller cannot tell a missing fix from one whose
     * time is 0.
     */
    public long getFixTime()
    {
        return gpsFix != null ? gpsFix.getTime() : 0;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        FixHolder gpsScan = ( FixHolder ) o;

        // The mock-provider flag is part of equality, so the same fix and address from a mock
        // provider and a real provider are unequal.
        if( gpsFix != null ? !gpsFix.equals( gpsScan.gpsFix ) : gpsScan.gpsFix != null ) return false;
        if( fromMockProvider != gpsScan.fromMockProvider ) return false;
        return address != null ? address.equals( gpsScan.address ) : gpsScan.address == null;

    }

    @Override
    public int hashCode()
    {
        int result = gpsFix != null ? gpsFix.hashCode() : 0;
        result = 31 * result + ( address != null ? address.hashCode() : 0 );
        result = 31 * result + ( fromMockProvider ? 1 : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        return "GpsScan{" +
                "gpsFix=" + gpsFix +
                ", address=" + address +
                ", isFromMockProvider=" + fromMockProvider +
                '}';
    }

    public static class Builder
    {

        private GpsFix gpsFix;

        private SerializableAddress address;

        private boolean fromMockProvider;

        public Builder gpsFix(GpsFix gpsFix )
        {
            this.gpsFix = gpsFix;
            return this;
        }

        public Builder address( SerializableAddress address )
        {
            this.address = address;
            return this;
        }

        public Builder fromMockProvider( boolean fromMockProvider )
        {
            this.fromMockProvider = fromMockProvider;
            return this;
        }

        /**
         * Each call builds a new holder from the current builder values, which stay in the builder
         * for further builds.
         */
        public FixHolder build()
        {
            return new FixHolder( this );
        }
    }

}
