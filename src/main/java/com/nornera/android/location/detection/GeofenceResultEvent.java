package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

import java.util.Collection;

/**
 * Request to Play Services for geofences: type 1 adds them, type 2 removes them. Success or the
 * error goes to the listener.
 */
public class GeofenceResultEvent implements BusEvent
{
    private final int requestType;

    private final Collection<SdkGeofence> geofences;

    private final ServiceLocationListener<GeofenceRequestEvent> listener;

    public GeofenceResultEvent(int requestType, Collection<SdkGeofence> geofences,
                               ServiceLocationListener<GeofenceRequestEvent> listener)
    {
        this.requestType = requestType;
        this.geofences = geofences;
        this.listener = listener;
    }

    public int getRequestType()
    {
        return requestType;
    }

    public Collection<SdkGeofence> getGeofences()
    {
        return geofences;
    }

    public ServiceLocationListener<GeofenceRequestEvent> getListener()
    {
        return listener;
    }
}
