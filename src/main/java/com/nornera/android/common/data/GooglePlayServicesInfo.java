/*
 * Immutable snapshot of the Play services version and three availability flags, compared and
 * hashed by all four values. GooglePlayServicesInfoJson converts it to and from JSON and maps.
 */
package com.nornera.android.common.data;

public class GooglePlayServicesInfo
{
    /**
     * Stored as given with no range check, so any int, including zero or a negative value, is
     * accepted.
     */
    private int playServicesVersion;
    private boolean hasGooglePlayAds;
    private boolean hasGooglePlayLocation;
    private boolean hasGooglePlayServices;

    public GooglePlayServicesInfo(int playServicesVersion, boolean hasGooglePlayAds,
                                  boolean hasGooglePlayLocation, boolean hasGooglePlayServices)
    {
        this.playServicesVersion = playServicesVersion;
        this.hasGooglePlayAds = hasGooglePlayAds;
        this.hasGooglePlayLocation = hasGooglePlayLocation;
        this.hasGooglePlayServices = hasGooglePlayServices;
    }

    public int getPlayServicesVersion()
    {
        return playServicesVersion;
    }

    public boolean hasGooglePlayServices()
    {
        return hasGooglePlayServices;
    }

    public boolean hasGooglePlayLocation()
    {
        return hasGooglePlayLocation;
    }

    public boolean hasGooglePlayAds()
    {
        return hasGooglePlayAds;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GooglePlayServicesInfo that = (GooglePlayServicesInfo) o;

        // Compares exactly the fields that hashCode combines, keeping the two consistent for
        // hash-based collections.
        if (playServicesVersion != that.playServicesVersion) return false;
        if (hasGooglePlayAds != that.hasGooglePlayAds) return false;
        if (hasGooglePlayLocation != that.hasGooglePlayLocation) return false;
        return hasGooglePlayServices == that.hasGooglePlayServices;
    }

    @Override
    public int hashCode()
    {
        // Folds the four values with the usual 31 multiplier. For example, version 5 with all
        // flags true gives 5*31+1=156, then 156*31+1=4837, then 4837*31+1=149948.
        int result = playServicesVersion;
        result = 31 * result + (hasGooglePlayAds ? 1 : 0);
        result = 31 * result + (hasGooglePlayLocation ? 1 : 0);
        result = 31 * result + (hasGooglePlayServices ? 1 : 0);
        return result;
    }
}
