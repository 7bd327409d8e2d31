package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

/**
 * Request for a Wi-Fi scan; the result or the error goes to the listener.
 */
public class WifiScanRequest implements BusEvent
{
    private final ServiceLocationListener<WifiScanEvent> listenerAttributes;

    public WifiScanRequest(ServiceLocationListener<WifiScanEvent> listenerAttributes)
    {
        this.listenerAttributes = listenerAttributes;
    }

    public ServiceLocationListener<WifiScanEvent> getListenerAttributes()
    {
        return listenerAttributes;
    }
}
