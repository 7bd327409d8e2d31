/*
 * Reports whether the location SDK class is on the classpath. It checks once and caches the answer
 * in a static field for the life of the process; synchronized keeps the check to a single run.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.util.ClassUtils;

public class LocationSdkChecker {

    private static Boolean locationSdkAvailable;

    public static synchronized boolean isLocationSdkAvailable() {
        if (locationSdkAvailable == null) {
            try {
                locationSdkAvailable = ClassUtils.isClassAvailable("com.nornera.android.location.InLocoVisits");
            } catch (Exception e) {
                // A failed lookup is cached as false and is never retried.
                locationSdkAvailable = false;
            }
        }
        return locationSdkAvailable;
    }
}
