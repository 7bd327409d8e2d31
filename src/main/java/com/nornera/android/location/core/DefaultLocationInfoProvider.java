/*
 * Answers LocationInfoProvider from two collaborators. The signature is the detector's root status
 * string. The bitmap comes from evaluating a last known location, picked by provider, with the
 * irregularity detector.
 */
package com.nornera.android.location.core;

import android.location.Location;
import android.location.LocationManager;

import com.nornera.android.common.data.IrregularityDetector;
import com.nornera.android.location.detection.PlatformLocationService;

/**
 * Supplies root status and the irregularity bitmap evaluated on the last known location.
 */
public class DefaultLocationInfoProvider implements LocationInfoProvider
{
    private PlatformLocationService locationManagerHelper;
    private IrregularityDetector irregularDeviceChecker;

    /**
     * No null checks are made, so both collaborators must be non-null before either getter is
     * called.
     */
    public DefaultLocationInfoProvider(PlatformLocationService locationManagerHelper, IrregularityDetector irregularDeviceChecker) {
        this.locationManagerHelper = locationManagerHelper;
        this.irregularDeviceChecker = irregularDeviceChecker;
    }

    @Override
    public String getDeviceSignature()
    {
        return irregularDeviceChecker.getRootStatus();
    }

    @Override
    public Long getIrregularityBitmap()
    {
        Long locationsTime;
        // Both providers are queried up front, even when the GPS result alone ends up being used.
        Location locGps = locationManagerHelper.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locNet = locationManagerHelper.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // GPS wins over network when both exist; with neither, the bitmap evaluated without a location
        // is returned.
        if (locGps != null) {
            locationsTime = irregularDeviceChecker.evaluateMockLocation(locGps);
        } else if (locNet != null ) {
            locationsTime = irregularDeviceChecker.evaluateMockLocation(locNet);
        }else{
            // With no last known location from either provider, the detector's getMockLocationTime
            // value is returned unchanged, which may be whatever that method yields.
            locationsTime = irregularDeviceChecker.getMockLocationTime();
        }

        return locationsTime;
    }
}
