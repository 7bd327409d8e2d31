/*
 * Bus event that carries the listener meant to receive activity detection results. It holds
 * nothing else, so two requests are equal, hash alike and print alike exactly when their listeners
 * do.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class ActivityRecognitionRequest implements BusEvent
{
    private ServiceLocationListener<ActivityDetectedEvent> listener;

    public ActivityRecognitionRequest(ServiceLocationListener<ActivityDetectedEvent> listener)
    {
        this.listener = listener;
    }

    public ServiceLocationListener<ActivityDetectedEvent> getListener()
    {
        return listener;
    }

    @Override public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityRecognitionRequest that = (ActivityRecognitionRequest) o;

        // A null listener equals only another null listener; otherwise the listener's own equals
        // decides.
        return listener != null ? listener.equals(that.listener) : that.listener == null;

    }

    @Override public int hashCode()
    {
        return listener != null ? listener.hashCode() : 0;
    }

    @Override public String toString()
    {
        return "ActivityRecognitionRequest{" +
                "listenerAttributes=" + listener +
                '}';
    }
}
