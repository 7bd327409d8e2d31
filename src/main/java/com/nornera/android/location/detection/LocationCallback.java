package com.nornera.android.location.detection;

/**
 * Answer to a location request: the visit that holds the location, or no location.
 */
public interface LocationCallback
{
    void onLocation(Visit visitEvent);

    void onNoLocation();
}
