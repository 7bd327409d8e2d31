package com.nornera.android.location.detection;

import android.location.Location;

import java.util.List;

/**
 * Permission and location checks the detection services make before they run.
 */
public interface LocationPermissions
{
    /**
     * Whether location access is granted for the current app state.
     */
    boolean isGranted();

    boolean isDenied();

    boolean isAllowed();

    boolean isFineLocationAllowed();

    boolean isCoarseLocationAllowed();

    boolean isChangeWifiStateAllowed();

    boolean hasBootCompletedPermission();

    boolean hasBackgroundLocationPermission();

    boolean hasFineLocationPermission();

    List<String> getDeclaredPermissions();

    boolean isMockLocation(Location location);

    boolean isAllowed(Location location);
}
