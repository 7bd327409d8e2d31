/*
 * Declares the location operations the detection code needs; SystemLocationService implements them
 * over the system LocationManager, with permission checks in front of each call.
 */
package com.nornera.android.location.detection;

import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;

public interface PlatformLocationService
{
    boolean isLocationEnabled();

    boolean isAvailable();

    Location getLastKnownLocation(String provider);

    boolean isProviderEnabled(String provider);

    boolean requestSingleUpdate(String provider, LocationListener listener, Looper looper);

    void requestLocationUpdates(String provider,
                                long minimumTime, float minimumDistance, LocationListener listener, Looper looper);

    void removeUpdates(LocationListener listener);
}
