/*
 * Asks the standby bucket service for the current bucket; the reply, a StandbyBucketEvent, goes
 * only to the listener carried here.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class StandbyBucketRequest implements BusEvent
{
    private ServiceLocationListener<StandbyBucketEvent> listenerAttributes;

    public StandbyBucketRequest(ServiceLocationListener<StandbyBucketEvent> listener)
    {
        // No null check is made here; equals and hashCode treat a null listener as an ordinary
        // value.
        listenerAttributes = listener;
    }

    public ServiceLocationListener<StandbyBucketEvent> getListenerAttributes()
    {
        return listenerAttributes;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StandbyBucketRequest that = (StandbyBucketRequest) o;

        // Two requests are equal when they carry equal listeners.
        return listenerAttributes != null ? listenerAttributes.equals(that.listenerAttributes) : that.listenerAttributes == null;
    }

    @Override
    public int hashCode()
    {
        return listenerAttributes != null ? listenerAttributes.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return "StandbyBucketRequest{" +
                "listenerAttributes=" + listenerAttributes +
                '}';
    }
}
