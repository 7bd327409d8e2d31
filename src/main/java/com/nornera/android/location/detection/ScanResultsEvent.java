/*
 * Bus event naming the listener that should receive a ScanSnapshot; it carries nothing but that
 * listener.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

/**
 * Provides information about a <i>Scan Results</i> for a
 * specific listeners.
 */
public class ScanResultsEvent implements BusEvent
{

    private ServiceLocationListener<ScanSnapshot> listener;

    private ScanResultsEvent(ServiceLocationListener<ScanSnapshot> listener)
    {

        this.listener = listener;
    }

    public static ScanResultsEvent forListener(ServiceLocationListener<ScanSnapshot> listener)
    {
        return new ScanResultsEvent(listener);
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScanResultsEvent that = (ScanResultsEvent) o;

        // Equality and hashCode depend on the listener alone. There is no toString override, so it
        // prints in the default Object form.
        return listener != null ? listener.equals(that.listener) : that.listener == null;
    }

    @Override
    public int hashCode()
    {
        return listener != null ? listener.hashCode() : 0;
    }


    public ServiceLocationListener<ScanSnapshot> getListener() { return listener; }

}
