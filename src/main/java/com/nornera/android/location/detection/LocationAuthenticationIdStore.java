package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.core.private_.KeyedStore;

/**
 * Keyed store whose name is fixed as LocationAuthenticationId.
 */
public class LocationAuthenticationIdStore extends KeyedStore
{

    /**
     * Constructs a new LocationAuthenticationIdStore with the given key suffix
     *
     * @param context   the context to use
     * @param keySuffix the key suffix
     */
    public LocationAuthenticationIdStore(Context context, String keySuffix)
    {
        super(context, keySuffix);
    }

    /**
     * Constructs a new LocationAuthenticationIdStore with no key suffix
     *
     * @param context the context to use
     */
    public LocationAuthenticationIdStore(Context context)
    {
        super(context);
    }

    @Override
    public String getUniqueName()
    {
        // Changing this name changes the store that is read, so earlier values would no longer be
        // found.
        return "LocationAuthenticationId";
    }
}
