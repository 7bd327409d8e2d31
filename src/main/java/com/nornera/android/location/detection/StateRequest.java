/*
 * Wraps one EventContext as a BusEvent, with equality and hashing delegated entirely to that
 * context.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class StateRequest implements BusEvent
{

    private EventContext eventContext;

    public StateRequest( final EventContext eventContext )
    {
        this.eventContext = eventContext;
    }

    public EventContext getEventContext()
    {
        return eventContext;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o )
            return true;
        if( o == null || getClass() != o.getClass() )
            return false;

        StateRequest that = ( StateRequest ) o;

        // The context is dereferenced without a null check, so equals and hashCode need a non-null
        // context. Two requests match only when their contexts are equal, including their ids.
        return eventContext.equals( that.eventContext );

    }

    @Override
    public int hashCode()
    {
        return eventContext.hashCode();
    }

    @Override
    public String toString()
    {
        return "FingerprintResponseEvent{" +
                "fingerprint=" + eventContext +
                '}';
    }

}
