/*
 * Bundles an EventContext, a listener typed to StateRequest and three on-off flags for Wi-Fi, GPS
 * and Bluetooth into a BusEvent. Instances come from the nested Builder, and toBuilder copies all
 * five fields so one can be changed and a new update built. Equality covers every field: the
 * listener is checked for null on each side, and the context is compared directly.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class StateUpdate implements BusEvent
{

    private ServiceLocationListener<StateRequest> listener;

    private EventContext eventContext;

    /**
     * The three flags are primitives and read false unless the builder sets them.
     */
    private boolean wifiActive;

    private boolean gpsActive;

    private boolean bluetoothActive;

    private StateUpdate(Builder builder)
    {
        this.listener = builder.listener;
        this.eventContext = builder.eventContext;
        this.wifiActive = builder.wifiActive;
        this.gpsActive = builder.gpsActive;
        this.bluetoothActive = builder.bluetoothActive;
    }

    /**
     * The listener and context are passed by reference, so the new builder shares them with this
     * update.
     */
    public Builder toBuilder()
    {
        return new Builder()
                .listener( listener )
                .eventContext( eventContext )
                .wifiActive( wifiActive )
                .gpsActive( gpsActive )
                .bluetoothActive( bluetoothActive );
    }

    public ServiceLocationListener<StateRequest> getListener()
    {
        return listener;
    }

    public EventContext getEventContext()
    {
        return eventContext;
    }

    public boolean isWifiActive()
    {
        return wifiActive;
    }

    public boolean isGpsActive()
    {
        return gpsActive;
    }

    public boolean isBluetoothActive()
    {
        return bluetoothActive;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o )
            return true;
        if( o == null || getClass() != o.getClass() )
            return false;

        StateUpdate that = ( StateUpdate ) o;

        if( wifiActive != that.wifiActive )
            return false;
        if( gpsActive != that.gpsActive )
            return false;
        if( bluetoothActive != that.bluetoothActive )
            return false;
        if( listener != null ? !listener.equals( that.listener ) : that.listener != null )
            return false;
        // The context is dereferenced directly, so equals and hashCode require a non-null context,
        // while the listener may be null.
        return eventContext.equals( that.eventContext );

    }

    @Override
    public int hashCode()
    {
        int result = listener != null ? listener.hashCode() : 0;
        // The hash starts with the listener, then the context, then adds each flag as 1 or 0. For
        // example, flipping only gpsActive from false to true raises the hash by 31, because one
        // more multiplication by 31 follows it.
        result = 31 * result + eventContext.hashCode();
        result = 31 * result + ( wifiActive ? 1 : 0 );
        result = 31 * result + ( gpsActive ? 1 : 0 );
        result = 31 * result + ( bluetoothActive ? 1 : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        return "FingerprintRequestEvent{" +
                "listenerAttributes=" + listener +
                ", fingerprint=" + eventContext +
                ", wifiActive=" + wifiActive +
                ", gpsActive=" + gpsActive +
                ", bluetoothActive=" + bluetoothActive +
                '}';
    }

    /**
     * Setters can be called in any order, and each returns the builder; a listener or context left
     * unset stays null.
     */
    public static class Builder
    {

        private ServiceLocationListener<StateRequest> listener;

        private EventContext eventContext;

        private boolean wifiActive;

        private boolean gpsActive;

        private boolean bluetoothActive;

        public Builder eventContext( EventContext eventContext )
        {
            this.eventContext = eventContext;
            return this;
        }

        public Builder gpsActive( boolean gpsActive )
        {
            this.gpsActive = gpsActive;
            return this;
        }

        public Builder bluetoothActive( boolean bluetoothActive )
        {
            this.bluetoothActive = bluetoothActive;
            return this;
        }

        public Builder listener( ServiceLocationListener<StateRequest> listener )
        {
            this.listener = listener;
            return this;
        }

        public Builder wifiActive( boolean wifiActive )
        {
            this.wifiActive = wifiActive;
            return this;
        }

        /**
         * Builds a new update from the current values without checking them, so an update built
         * with no context fails later in equals or hashCode.
         */
        public StateUpdate build()
        {
            return new StateUpdate( this );
        }

    }

}
