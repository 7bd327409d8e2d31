/*
 * Persists the last known location permission state as one boolean in a named PreferenceCache
 * entry, and returns null when nothing usable is stored.
 */
package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.private_.PreferenceCache;

public class LocationPermissionStorage
{
    private static final String PREF_LOCATION_LIFECYCLE =
            "com.nornera.android.common.location.lifecycle.LocationPermissionLifecycleRegistry";

    private static final String PREF_KEY_PERMISSION = "location_permission";

    public LocationPermissionStorage(Context context)
    {
        AppContext.setContext(context);
    }

    /**
     * Looks the entry up on each call rather than caching it, going through PreferenceCache for
     * the current AppContext.
     */
    private PreferenceCache.PreferenceEntry getPreferenceEntry()
    {
        return PreferenceCache.getInstance(AppContext.get()).getEntry(PREF_LOCATION_LIFECYCLE);
    }

    public Boolean getStoredPermission()
    {
        try
        {
            return getPreferenceEntry().contains(PREF_KEY_PERMISSION) ?
                    getPreferenceEntry().getBoolean(PREF_KEY_PERMISSION) :
                    null;
        } catch (IllegalArgumentException e)
        {
            // An IllegalArgumentException while reading discards the stored key, so later reads
            // report null until a new value is stored.
            getPreferenceEntry().remove(PREF_KEY_PERMISSION).save();
            return null;
        }
    }

    public void storePermission(boolean permission)
    {
        getPreferenceEntry().putBoolean(PREF_KEY_PERMISSION, permission).save();
    }
}
