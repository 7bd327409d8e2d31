/*
 * Bundles the results of up to six kinds of scans under a string id: GPS, Wi-Fi, a
 * BluetoothSnapshot, a BluetoothScan, environment and activity, plus two timestamps. The nested
 * Builder creates instances and assigns a random UUID as the id when none is given. toBuilder
 * copies the id back, so a rebuilt context keeps its identity. Every scan is optional, and the
 * query methods report which scans are present and whether another context shares a scan or an id.
 */
package com.nornera.android.location.detection;

import java.util.UUID;

public class EventContext
{

    /**
     * This is never null after construction, because the constructor falls back to a random UUID;
     * that lets equals, hashCode and hasSameId use it without a null check.
     */
    private String id;

    private FixHolder gpsScan;

    private WifiScan wifiScan;

    private BluetoothSnapshot bluetoothSnapshot;

    private BluetoothScan bluetoothScan;

    private EnvironmentScan environmentScan;

    private ActivityScan activityScan;

    /**
     * Both timestamps are plain longs that read 0 when the builder never set them.
     */
    private long elapsedTimestamp;

    private long currentTimestamp;

    private EventContext(Builder builder)
    {
        // Each build without an id draws a fresh UUID, so two builds from the same builder with no
        // id set get different ids.
        this.id = builder.id != null ? builder.id : UUID.randomUUID().toString();
        this.gpsScan = builder.gpsScan;
        this.wifiScan = builder.wifiScan;
        this.bluetoothSnapshot = builder.bluetoothSnapshot;
        this.bluetoothScan = builder.bluetoothScan;
        this.environmentScan = builder.environmentScan;
        this.activityScan = builder.activityScan;
        this.elapsedTimestamp = builder.elapsedTimestamp;
        this.currentTimestamp = builder.currentTimestamp;
    }

    /**
     * Passing the current id keeps it across a rebuild; without it, the next build would generate
     * a new UUID.
     */
    public Builder toBuilder()
    {
        return new Builder()
                .id( id )
                .gpsScan( gpsScan )
                .wifiScan( wifiScan )
                .bluetoothSnapshot( bluetoothSnapshot )
                .bluetoothScan( bluetoothScan )
                .environmentScan( environmentScan )
                .activityScan( activityScan )
                .elapsedTimestamp( elapsedTimestamp )
                .currentTimestamp( currentTimestamp );
    }

    public String getId()
    {
        return id;
    }

    public FixHolder getGpsScan()
    {
        return gpsScan;
    }

    public WifiScan getWifiScan()
    {
        return wifiScan;
    }

    public BluetoothSnapshot getBluetoothSnapshot()
    {
        return bluetoothSnapshot;
    }

    public BluetoothScan getBluetoothScan()
    {
        return bluetoothScan;
    }

    public EnvironmentScan getEnvironmentScan()
    {
        return environmentScan;
    }

    public ActivityScan getActivityScan()
    {
        return activityScan;
    }

    public long getElapsedTimestamp()
    {
        return elapsedTimestamp;
    }

    public long getCurrentTimestamp()
    {
        return currentTimestamp;
    }

    public boolean hasGpsOrWifiScan()
    {
        return gpsScan != null || wifiScan != null;
    }

    /**
     * True only when all six scan fields are non-null, whereas hasGpsOrWifiScan needs just one of
     * its two.
     */
    public boolean hasAllScans()
    {
        return gpsScan != null && wifiScan != null && bluetoothScan != null && activityScan != null && bluetoothSnapshot != null && environmentScan != null;
    }

    /**
     * The id and timestamps are ignored here, so a context with only timestamps set still counts
     * as empty.
     */
    public boolean isEmpty()
    {
        return gpsScan == null && wifiScan == null && bluetoothScan == null && activityScan == null && bluetoothSnapshot == null && environmentScan == null;
    }

    /**
     * Returns true as soon as one of the Wi-Fi, GPS, BluetoothSnapshot or activity scans is
     * present here and equal to the other context's, checked in that order; BluetoothScan and
     * environment scans are never compared. A field that is null on this side never matches, even
     * when the other side is null too, so two empty contexts give false.
     */
    public boolean hasMatchingScan( EventContext another )
    {
        if( another == null )
        {
            return false;
        }
        // Example: with equal Wi-Fi scans this test fails, the nested checks are skipped and the
        // method returns true. With different Wi-Fi scans it falls through and compares GPS next.
        if( this.wifiScan == null || !this.wifiScan.equals( another.getWifiScan() ) )
        {
            if( this.gpsScan == null || !this.gpsScan.equals( another.getGpsScan() ) )
            {
                if( this.bluetoothSnapshot == null || !this.bluetoothSnapshot.equals( another.getBluetoothSnapshot() ) )
                {
                    if( this.activityScan == null || !this.activityScan.equals( another.getActivityScan() ) )
                    {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Compares ids only, so contexts with different scans but the same id match here, while equals
     * would tell them apart.
     */
    public boolean hasSameId( EventContext another )
    {
        return ( another != null && this.id.equals( another.getId() ) );
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        EventContext that = ( EventContext ) o;

        if( elapsedTimestamp != that.elapsedTimestamp ) return false;
        if( currentTimestamp != that.currentTimestamp ) return false;
        // The id is part of equality, so two contexts that hold the same scans and timestamps but
        // were built with generated ids are unequal.
        if( !id.equals( that.id ) ) return false;
        if( gpsScan != null ? !gpsScan.equals( that.gpsScan ) : that.gpsScan != null ) return false;
        if( wifiScan != null ? !wifiScan.equals( that.wifiScan ) : that.wifiScan != null ) return false;
        if( bluetoothSnapshot != null ? !bluetoothSnapshot.equals( that.bluetoothSnapshot ) : that.bluetoothSnapshot != null )
        {
            return false;
        }
        if( bluetoothScan != null ? !bluetoothScan.equals( that.bluetoothScan ) : that.bluetoothScan != null )
        {
            return false;
        }
        if( environmentScan != null ? !environmentScan.equals( that.environmentScan ) : that.environmentScan != null )
        {
            return false;
        }
        return activityScan != null ? activityScan.equals( that.activityScan ) : that.activityScan == null;
    }

    @Override
    public int hashCode()
    {
        // The id's hash starts the fold, then each scan is added in turn with 0 for null, and
        // finally both timestamps are added after folding from 64 to 32 bits by XORing their
        // halves.
        int result = id.hashCode();
        result = 31 * result + ( gpsScan != null ? gpsScan.hashCode() : 0 );
        result = 31 * result + ( wifiScan != null ? wifiScan.hashCode() : 0 );
        result = 31 * result + ( bluetoothSnapshot != null ? bluetoothSnapshot.hashCode() : 0 );
        result = 31 * result + ( bluetoothScan != null ? bluetoothScan.hashCode() : 0 );
        result = 31 * result + ( environmentScan != null ? environmentScan.hashCode() : 0 );
        result = 31 * result + ( activityScan != null ? activityScan.hashCode() : 0 );
        result = 31 * result + ( int ) ( elapsedTimestamp ^ ( elapsedTimestamp >>> 32 ) );
        result = 31 * result + ( int ) ( currentTimestamp ^ ( currentTimestamp >>> 32 ) );
        return result;
    }

    @Override
    public String toString()
    {
        // The BluetoothSnapshot appears under the label mobileNetworkScan in this output.
        return "Fingerprint{" +
                "id='" + id +
                "', gpsScan=" + gpsScan +
                ", wifiScan=" + wifiScan +
                ", mobileNetworkScan=" + bluetoothSnapshot +
                ", bluetoothScan=" + bluetoothScan +
                ", environmentScan=" + environmentScan +
                ", activityScan=" + activityScan +
                ", elapsedTimestamp=" + elapsedTimestamp +
                ", currentTimestamp=" + currentTimestamp +
                '}';
    }

    public static class Builder
    {

        private String id;

        private FixHolder gpsScan;

        private WifiScan wifiScan;

        private BluetoothSnapshot bluetoothSnapshot;

        private BluetoothScan bluetoothScan;

        private EnvironmentScan environmentScan;

        private ActivityScan activityScan;

        private long elapsedTimestamp;

        private long currentTimestamp;

        public Builder id( String id )
        {
            this.id = id;
            return this;
        }

        public Builder currentTimestamp( long currentTimestamp )
        {
            this.currentTimestamp = currentTimestamp;
            return this;
        }

        public Builder gpsScan( FixHolder gpsScan )
        {
            this.gpsScan = gpsScan;
            return this;
        }

        public Builder wifiScan( WifiScan wifiScan )
        {
            this.wifiScan = wifiScan;
            return this;
        }

        public Builder bluetoothSnapshot( BluetoothSnapshot bluetoothSnapshot )
        {
            this.bluetoothSnapshot = bluetoothSnapshot;
            return this;
        }

        public Builder bluetoothScan( BluetoothScan bluetoothScan )
        {
            this.bluetoothScan = bluetoothScan;
            return this;
        }

        public Builder environmentScan( EnvironmentScan environmentScan )
        {
            this.environmentScan = environmentScan;
            return this;
        }

        public Builder activityScan( ActivityScan activityScan )
        {
            this.activityScan = activityScan;
            return this;
        }

        public Builder elapsedTimestamp( long elapsedTimestamp )
        {
            this.elapsedTimestamp = elapsedTimestamp;
            return this;
        }

        public EventContext build()
        {
            return new EventContext( this );
        }

    }

}
