package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

/**
 * Request for a Wi-Fi scan; the result or the error goes to the listener.
 */
public class WifiScanRequest implements BusEvent
{
    private final ServiceLocationListener<WifiScanEvent2> listenerAttributes;

    public WifiScanRequest(ServiceLocationListener<WifiScanEvent2> listenerAttributes)
    {
        this.listenerAttributes = listenerAttributes;
    }

    public ServiceLocationListener<WifiScanEvent2> getListenerAttributes()
    {
        return listenerAttributes;
    }
}
