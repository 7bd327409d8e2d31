package com.nornera.android.location.detection;

import android.location.Location;

import com.nornera.android.location.models.SerializableAddress;

/**
 * Holds one address. Both methods are synchronized, so the address and its coordinates are read
 * and written together.
 */
public final class AddressCache
{

    private SerializableAddress lastAddress;

    private double lastLatitude;
    private double lastLongitude;

    /**
     * Looks up the cached address for a nearby location
     * @param latitude latitude of the current location
     * @param longitude longitude of the current location
     * @return the cached address if it was stored for a point less than 10 meters away, otherwise null
     */
    public synchronized SerializableAddress findNearbyAddress(double latitude, double longitude)
    {
        if(lastAddress!=null)
        {
            float[] results = new float[3];
            Location.distanceBetween(latitude, longitude, lastLatitude, lastLongitude, results);
            // results[0] is the distance in meters. The address is reused only under 10 m.
            if(results[0] < 10f)
            {
                return lastAddress;
            }
        }
        return null;
    }

    public synchronized void cacheAddress(SerializableAddress address, double latitude, double longitude)
    {
        // Replaces the previous entry. Only one location is remembered.
        lastAddress = address;
        lastLatitude = latitude;
        lastLongitude = longitude;
    }
}
