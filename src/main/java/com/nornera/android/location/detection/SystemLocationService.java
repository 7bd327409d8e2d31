/*
 * Each operation that touches a provider first asks whether that provider may be used. That needs
 * a location manager and the right permission: coarse for the passive and network providers, fine
 * for any other. Permission answers come from the LocationPermissions passed through the Builder,
 * and the manager is fetched once from the builder's context. requestSingleUpdate's return value
 * tells whether a request was made, but requestLocationUpdates and removeUpdates give no sign when
 * they skip.
 */
package com.nornera.android.location.detection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * PlatformLocationService over the system LocationManager; every call first checks that the manager
 * exists and the permission holds, and otherwise returns null, false, or does nothing.
 */
public class SystemLocationService implements PlatformLocationService
{
    //region Constants

    private static final String TAG = Logger.getTag(SystemLocationService.class);
    /**
     * Providers that need only coarse permission in isProviderEnabled; any other provider, GPS
     * included, needs fine permission.
     */
    private static final List<String> PROVIDERS = Arrays.asList(
            LocationManager.PASSIVE_PROVIDER, LocationManager.NETWORK_PROVIDER);

    //endregion

    //region Members

    private LocationManager locationManager;
    private int state;
    /**
     * Must be set through the Builder before any permission check runs, because the checks call it
     * without a null check.
     */
    private LocationPermissions settings;

    //endregion

    private boolean isFineLocationAllowed()
    {
        // Get current fine location permission
        return settings.isFineLocationAllowed();
    }

    private boolean isCoarseLocationAllowed()
    {
        // Get current coarse location permission
        return settings.isCoarseLocationAllowed();
    }

    //region Accessors

    @Override
    public boolean isAvailable()
    {
        return locationManager != null;
    }

    //endregion

    //region Constructors

    private SystemLocationService(Builder builder)
    {
        // A builder without a context fails with a NullPointerException here or at the manager
        // lookup on the next line.
        AppContext.setContext(builder.context);

        // getSystemService may return null; then isAvailable is false and every other method
        // returns false or null, or does nothing.
        locationManager = (LocationManager) builder.context
                .getSystemService(Context.LOCATION_SERVICE);

        state = 0;

        settings = builder.settings;
    }

    //endregion

    @Override
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation(String provider)
    {
        // isProviderEnabled already includes the permission check, so the manager is queried only
        // when permission and provider state allow it.
        if (locationManager != null && isProviderEnabled(provider))
        {

            try
            {
                return locationManager.getLastKnownLocation(provider);
            }
            catch (NullPointerException e)
            {
                // Guard against a NullPointerException thrown by the location manager
                return null;
            }
        }

        return null;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(String provider,
                                       long minimumTime, float minimumDistance, LocationListener listener, Looper looper)
    {
        if (locationManager != null && isProviderEnabled(provider))
        {
            // Skipped without notice when the provider is unusable; unlike requestSingleUpdate,
            // the caller gets no result saying that no updates will arrive.
            locationManager.requestLocationUpdates(provider, minimumTime, minimumDistance, listener, looper);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void removeUpdates(LocationListener listener)
    {
        // Unregistering needs fine or coarse permission; without either, this call does
        // nothing.
        if (locationManager != null && (isFineLocationAllowed() || isCoarseLocationAllowed()))
        {
            locationManager.removeUpdates(listener);
        }
    }

    @Override
    public boolean isProviderEnabled(String provider)
    {
        // For example, with only coarse permission the passive provider passes if the manager
        // reports it enabled. The GPS provider fails without the manager being asked.
        return locationManager != null
                && (PROVIDERS.contains(provider)
                ? isCoarseLocationAllowed() && locationManager.isProviderEnabled(provider)
                : isFineLocationAllowed() && locationManager.isProviderEnabled(provider));
    }

    @Override
    public boolean isLocationEnabled()
    {
        // True when either the GPS provider (fine permission) or the network provider (coarse
        // permission) is usable, so coarse permission alone can make this true.
        return locationManager != null && (isProviderEnabled(LocationManager.GPS_PROVIDER)
                || isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean requestSingleUpdate(String provider, LocationListener listener, Looper looper)
    {
        if (locationManager != null && isProviderEnabled(provider))
        {
            locationManager.requestSingleUpdate(provider, listener, looper);
            // True means the request was handed to the manager, not that a location will be
            // delivered.
            return true;
        }
        else
        {
            return false;

        }
    }

    //region Builder

    public static class Builder
    {
        private Context context;
        private LocationPermissions settings;

        public Builder()
        {
            // No-op
        }

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setSettings(LocationPermissions settings)
        {
            this.settings = settings;
            return this;
        }

        /**
         * Both fields are needed: the constructor reads the context at once, and the settings on
         * every later permission check.
         */
        public SystemLocationService build()
        {
            return new SystemLocationService(this);
        }
    }

    //endregion
}
