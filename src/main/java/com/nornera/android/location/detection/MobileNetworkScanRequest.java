/*
 * Bus event asking for a mobile network scan for one listener. Requests for the same listener
 * compare equal and share a hash code.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class MobileNetworkScanRequest implements BusEvent
{
    private ServiceLocationListener<MobileNetworkScanEvent> listener;

    private MobileNetworkScanRequest(ServiceLocationListener<MobileNetworkScanEvent> listener)
    {
        this.listener = listener;
    }

    /**
     * The constructor is private, so this is the only way to create a request. The listener is
     * passed through unchanged, including null.
     */
    public static MobileNetworkScanRequest of(ServiceLocationListener<MobileNetworkScanEvent> listener)
    {
        return new MobileNetworkScanRequest(listener);
    }

    @Override public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MobileNetworkScanRequest that = (MobileNetworkScanRequest) o;

        // A null listener matches only a request that also holds null.
        return listener != null ? listener.equals(that.listener) : that.listener == null;

    }

    @Override public int hashCode()
    {
        return listener != null ? listener.hashCode() : 0;
    }

    @Override public String toString()
    {
        return "MobileNetworkScanRequest{" +
                "listenerAttributes=" + listener +
                '}';
    }

    public ServiceLocationListener<MobileNetworkScanEvent> getListener()
    {
        return listener;
    }
}
