/*
 * Entry point the common SDK calls to bring up location. start hands off to SDK_MODULE's init.
 * setupSchedulers removes geofences and activity recognition updates registered through the
 * location pending intents. getSupportedSdks reports that both the common and location SDKs are
 * needed.
 */
package com.nornera.android.location.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.core.Initializer;
import com.nornera.android.common.core.SdkRegistry;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Permissions;
import com.nornera.android.location.LocationIntents;

import java.util.Arrays;
import java.util.List;

public class LocationSdkInitializer implements Initializer
{
    private static final String TAG = Logger.getTag(LocationSdkInitializer.class);

    public static final List<SdkRegistry.SdkId> REQUIRED_FEATURES = Arrays.asList(SdkRegistry.SdkId.COMMON, SdkRegistry.SdkId.LOCATION);

    @Override
    public void start(Context context, InLocoOptions inLocoOptions)
    {
        // SDK_MODULE is the module that lists all the others as dependencies.
        LocationModules.SDK_MODULE.init(context, inLocoOptions);
    }

    /**
     * Permission checks happen through the Permissions helper rather than calls lint recognizes,
     * so its warning is suppressed here.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void setupSchedulers(Context context)
    {
        // Remove registered geofences and activity updates
        try {
            // Each removal is guarded by its own permission, so geofences can be removed while
            // activity updates are skipped, or the reverse.
            if (Permissions.hasLocationPermission(context)) {
                GeofencingClient geofenceClient = LocationServices.getGeofencingClient(context);
                geofenceClient.removeGeofences(LocationIntents.getGeofencePendingIntent(context));
            }

            if (Permissions.hasActivityRecognitionPermission(context)) {
                ActivityRecognitionClient activityClient = ActivityRecognition.getClient(context);
                // Both plain activity updates and activity transition updates are removed, each
                // through its own pending intent.
                activityClient.removeActivityUpdates(LocationIntents.getActivityUpdatesPendingIntent(context));
                activityClient.removeActivityTransitionUpdates(LocationIntents.getActivityTransitionsPendingIntent(context));
            }
        } catch (Throwable t) {
            // Do nothing
        }
    }

    @Override
    public List<SdkRegistry.SdkId> getSupportedSdks()
    {
        return REQUIRED_FEATURES;
    }
}
