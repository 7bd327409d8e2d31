/*
 * Holds the last Location given to setLocation, so callers can test whether a new fix repeats it.
 */
package com.nornera.android.location.detection;

import android.location.Location;

public class LocationCache
{
    private Location location;

    public void setLocation(Location newLocation)
    {
        location = newLocation;
    }

    public boolean isSameLocation(Location newLocation)
    {
        // If exactly one side is null they differ; two nulls reach the identity check below and
        // count as the same.
        if ((location == null && newLocation != null) || (newLocation == null && location != null))
        {
            return false;
        }

        if (location == newLocation) return true;
        // Latitude, longitude, accuracy, time and provider must match exactly. Other Location
        // fields are not compared.
        if (location.getLatitude() != newLocation.getLatitude()) return false;
        if (location.getLongitude() != newLocation.getLongitude()) return false;
        if (location.getAccuracy() != newLocation.getAccuracy()) return false;
        if (location.getTime() != newLocation.getTime()) return false;
        return location.getProvider() != null ?
               location.getProvider().equals(newLocation.getProvider()) :
               newLocation.getProvider() == null;
    }
}
