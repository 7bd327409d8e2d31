package com.nornera.android.location.geofencing;

import com.google.android.gms.location.Geofence;
import com.nornera.android.location.detection.SdkGeofence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Id lists of the SDK's and of Play Services' geofences.
 */
public class GeofenceUtils
{
    public static List<String> getIds(Collection<SdkGeofence> geofences)
    {
        List<String> ids = new ArrayList<>();
        for (SdkGeofence geofence : geofences)
        {
            ids.add(geofence.getId());
        }
        return ids;
    }

    /**
     * An empty list for a null list, as Play Services gives for an event without geofences.
     */
    public static List<String> getRequestIds(List<Geofence> geofences)
    {
        List<String> ids = new ArrayList<>();
        if (geofences != null)
        {
            for (Geofence geofence : geofences)
            {
                ids.add(geofence.getRequestId());
            }
        }
        return ids;
    }
}
