package com.nornera.android.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.nornera.android.location.detection.AddressCache;
import com.nornera.android.location.models.SerializableAddress;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns coordinates into an address with the platform geocoder. The last answer is reused for a
 * point less than 10 m away.
 */
public class LocationGeocoder
{
    private final Context context;

    private final AddressCache addressCache = new AddressCache();

    public LocationGeocoder(Context context)
    {
        this.context = context.getApplicationContext();
    }

    /**
     * Null when no geocoder is present, the lookup fails or it finds no address. Runs a blocking
     * lookup, so it is called off the main thread.
     */
    @SuppressWarnings("deprecation")
    public SerializableAddress reverseGeocode(double latitude, double longitude)
    {
        SerializableAddress cached = addressCache.findNearbyAddress(latitude, longitude);
        if (cached != null)
        {
            return cached;
        }
        if (!Geocoder.isPresent())
        {
            return null;
        }
        try
        {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty())
            {
                return null;
            }
            SerializableAddress address = new SerializableAddress(addresses.get(0));
            addressCache.cacheAddress(address, latitude, longitude);
            return address;
        }
        catch (IOException | IllegalArgumentException e)
        {
            return null;
        }
    }
}
