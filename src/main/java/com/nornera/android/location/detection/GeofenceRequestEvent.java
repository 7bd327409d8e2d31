package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

/**
 * Play Services accepted a geofence request of the given type (1 add, 2 remove).
 */
public class GeofenceRequestEvent implements BusEvent
{
    private final int requestType;

    public GeofenceRequestEvent(int requestType)
    {
        this.requestType = requestType;
    }

    public int getRequestType()
    {
        return requestType;
    }
}
