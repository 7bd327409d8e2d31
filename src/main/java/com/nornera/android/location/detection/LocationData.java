/*
 * An immutable latitude and longitude pair with an optional mocked-location flag, created only
 * through LocationDataBuilder. equals and hashCode compare all three fields in the same way, so
 * instances work as map keys and set members.
 */
package com.nornera.android.location.detection;

public class LocationData
{
    private double latitude;

    private double longitude;

    /**
     * Has three states: null means the flag was never set, and equals and hashCode keep null apart
     * from false.
     */
    private Boolean mockedLocation;

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public Boolean getMockedLocation()
    {
        return mockedLocation;
    }

    /**
     * Uses Double.compare instead of ==, so NaN equals NaN and 0.0 differs from -0.0. This matches
     * the bit-based hashCode.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean sameDouble;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationData that = (LocationData) o;

        sameDouble = Double.compare(that.latitude, latitude) == 0;
        if (!sameDouble) return false;
        sameDouble = Double.compare(that.longitude, longitude) == 0;
        if (!sameDouble) return false;
        return mockedLocation != null ? mockedLocation.equals(that.mockedLocation) : that.mockedLocation == null;
    }

    /**
     * Folds each double from 64 to 32 bits by XOR of its two halves, as Double.hashCode does, then
     * combines the parts with multiplier 31. A null flag adds 0.
     */
    @Override
    public int hashCode()
    {
        int result;
        long temp;
        temp = Double.doubleToLongBits(latitude);
        result = ((int) (temp ^ (temp >>> 32)));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + ((int) (temp ^ (temp >>> 32)));
        result = 31 * result + (mockedLocation != null ? mockedLocation.hashCode() : 0);
        return result;
    }

    private LocationData(LocationDataBuilder locationDataBuilder)
    {
        this.latitude = locationDataBuilder.latitude;
        this.longitude = locationDataBuilder.longitude;
        this.mockedLocation = locationDataBuilder.mockedLocation;
    }

    /**
     * An unset coordinate stays 0.0 and an unset flag stays null. Nothing is range-checked, so any
     * double is kept as given.
     */
    public static class LocationDataBuilder
    {
        private double latitude;

        private double longitude;

        private Boolean mockedLocation;

        public LocationDataBuilder()
        {
        }

        public LocationDataBuilder setLatitude(double latitude)
        {
            this.latitude = latitude;
            return this;
        }

        public LocationDataBuilder setLongitude(double longitude)
        {
            this.longitude = longitude;
            return this;
        }

        public LocationDataBuilder setMockedLocation(Boolean mockedLocation)
        {
            this.mockedLocation = mockedLocation;
            return this;
        }

        public LocationData build()
        {
            return new LocationData(this);
        }
    }
}
