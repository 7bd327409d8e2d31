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

    private final Collection<Geofence2> geofences;

    private final ServiceLocationListener<GeofenceRequestEvent> listener;

    public GeofenceResultEvent(int requestType, Collection<Geofence2> geofences,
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

    public Collection<Geofence2> getGeofences()
    {
        return geofences;
    }

    public ServiceLocationListener<GeofenceRequestEvent> getListener()
    {
        return listener;
    }
}
