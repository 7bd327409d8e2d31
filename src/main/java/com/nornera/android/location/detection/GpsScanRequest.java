/*
 * Bus event asking for a GPS scan on behalf of a listener, tagged with a scan mode. The static
 * factories are the only way to create one.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class GpsScanRequest implements BusEvent
{
    private ServiceLocationListener<GpsScanEvent> listener;
    private int scanMode;

    private GpsScanRequest(ServiceLocationListener<GpsScanEvent> listener, int scanMode)
    {
        this.listener = listener;
        this.scanMode = scanMode;
    }

    public static GpsScanRequest ofActiveScan(ServiceLocationListener<GpsScanEvent> listener)
    {
        // Active scans use mode 1 and passive scans use mode 0. getScanMode returns this raw int,
        // and equals and hashCode include it, so the same listener asking in both modes yields two
        // unequal requests.
        return new GpsScanRequest(listener, 1);
    }

    public static GpsScanRequest ofPassiveScan(ServiceLocationListener<GpsScanEvent> listener)
    {
        return new GpsScanRequest(listener, 0);
    }

    @Override public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GpsScanRequest that = (GpsScanRequest) o;

        if (scanMode != that.scanMode) return false;
        return listener != null ? listener.equals(that.listener) : that.listener == null;

    }

    @Override public int hashCode()
    {
        int result = listener != null ? listener.hashCode() : 0;
        // With a null listener the hash is just the mode, 0 or 1.
        result = 31 * result + scanMode;
        return result;
    }

    @Override public String toString()
    {
        return "GpsScanRequest{" +
                "listenerAttributes=" + listener +
                ", scanMode=" + scanMode +
                '}';
    }

    public ServiceLocationListener<GpsScanEvent> getListener()
    {
        return listener;
    }

    public int getScanMode()
    {
        return scanMode;
    }
}
