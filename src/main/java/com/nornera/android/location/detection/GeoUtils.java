package com.nornera.android.location.detection;

import android.location.Location;

public class GeoUtils
{
    /**
     * Returns the distance in meters between two coordinates
     */
    public static float distanceMeters(double lat1, double lon1, double lat2, double lon2)
    {
        float[] distance = new float[1];

        // Android computes the distance on the WGS84 ellipsoid.
        Location.distanceBetween(lat1, lon1, lat2, lon2, distance);
        return distance[0];
    }

    /**
     * Checks if the latitude and longitude passed are valid. This means: latitude between -90 and 90 and longitude between -180 and 180.
     */
    public static boolean isValidCoordinate(double latitude, double longitude)
    {
        // Bounds are inclusive. NaN passes because every comparison with it is false.
        return !(latitude < -90 || latitude > 90) && !(longitude < -180 || longitude > 180);
    }
}
