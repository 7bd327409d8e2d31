package com.nornera.android.core.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class GeocodeUtils
{
    private GeocodeUtils()
    {
    }

    /**
     * The first match of the platform geocoder, or null when there is none or it fails.
     */
    public static Address geocode(Context context, Locale locale, String address)
    {
        try
        {
            List<Address> results = new Geocoder(context, locale).getFromLocationName(address, 1);
            return results != null && !results.isEmpty() ? results.get(0) : null;
        }
        catch (IOException | IllegalArgumentException e)
        {
            return null;
        }
    }
}
