package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

/**
 * Published when the location permission changes; the flag tells whether it is now granted.
 */
public class LocationPermissionChangedEvent implements BusEvent
{
    private final boolean changedPermission;

    public LocationPermissionChangedEvent(boolean changedPermission)
    {
        this.changedPermission = changedPermission;
    }

    public boolean isChangedPermission()
    {
        return changedPermission;
    }
}
