/*
 * Holds one location fix as a value object and converts it to and from the platform Location
 * class. fromLocation copies each field from a Location and turns absent optional readings into
 * null. toLocation copies them back, calling a Location setter only for readings that are present.
 * The optional readings use boxed types, so each has* accessor is a null check on the matching
 * field. Instances come only from the nested Builder, whose fields the private constructor copies
 * one for one, and GpsFix has no setters afterwards. equals and hashCode cover all eleven fields.
 */
package com.nornera.android.location.detection;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;

import com.nornera.android.core.util.Validator;

public class GpsFix
{
    //region Members

    private double latitude;
    private double longitude;
    /**
     * Always present, so toLocation copies it even when it is 0, unlike the boxed readings.
     */
    private float accuracy;
    /**
     * Copied unchanged from Location.getTime by fromLocation and handed back to setTime by
     * toLocation, so it keeps the milliseconds-since-epoch meaning that Location gives it.
     */
    private long timestamp;
    /**
     * Boxed so that null can mean the reading was absent; the five boxed fields below work the
     * same way, and the has* accessors and toLocation rely on null rather than on a sentinel such
     * as 0.
     */
    private Double altitude;
    private Float bearing;
    private Float speed;
    private Float verticalAccuracy;
    private Float bearingAccuracy;
    private Float speedAccuracy;
    /**
     * May be null; toLocation then builds its Location with the network provider name instead.
     */
    private String provider;

    //endregion

    //region Accessors

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public Double getAltitude()
    {
        return altitude;
    }

    public Float getBearing()
    {
        return bearing;
    }

    public Float getSpeed()
    {
        return speed;
    }

    public float getAccuracy()
    {
        return accuracy;
    }

    public long getTime()
    {
        return timestamp;
    }

    public Float getVerticalAccuracy()
    {
        return verticalAccuracy;
    }

    public Float getBearingAccuracy()
    {
        return bearingAccuracy;
    }

    public Float getSpeedAccuracy()
    {
        return speedAccuracy;
    }

    public String getProvider()
    {
        return provider;
    }

    public boolean hasAltitude()
    {
        return altitude != null;
    }

    public boolean hasBearing()
    {
        return bearing != null;
    }

    public boolean hasSpeed()
    {
        return speed != null;
    }

    public boolean hasVerticalAccuracy()
    {
        return verticalAccuracy != null;
    }

    public boolean hasBearingAccuracy()
    {
        return bearingAccuracy != null;
    }

    public boolean hasSpeedAccuracy()
    {
        return speedAccuracy != null;
    }

    public boolean hasProvider()
    {
        return provider != null;
    }

    //endregion

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        GpsFix gpsFix = (GpsFix) o;

        // Double.compare, unlike ==, treats two NaN values as equal and 0.0 and -0.0 as different,
        // so coordinates must match exactly, bit for bit.
        if (Double.compare(gpsFix.latitude, latitude) != 0)
        {
            return false;
        }
        if (Double.compare(gpsFix.longitude, longitude) != 0)
        {
            return false;
        }
        if (Float.compare(gpsFix.accuracy, accuracy) != 0)
        {
            return false;
        }
        if (timestamp != gpsFix.timestamp)
        {
            return false;
        }
        // Each boxed field matches when both values are null or both hold equal values; a present
        // value never equals an absent one.
        if (altitude != null ? !altitude.equals(gpsFix.altitude) : gpsFix.altitude != null)
        {
            return false;
        }
        if (bearing != null ? !bearing.equals(gpsFix.bearing) : gpsFix.bearing != null)
        {
            return false;
        }
        if (speed != null ? !speed.equals(gpsFix.speed) : gpsFix.speed != null)
        {
            return false;
        }
        if (verticalAccuracy != null ? !verticalAccuracy.equals(gpsFix.verticalAccuracy) : gpsFix.verticalAccuracy != null)
        {
            return false;
        }
        if (bearingAccuracy != null ? !bearingAccuracy.equals(gpsFix.bearingAccuracy) : gpsFix.bearingAccuracy != null)
        {
            return false;
        }
        if (speedAccuracy != null ? !speedAccuracy.equals(gpsFix.speedAccuracy) : gpsFix.speedAccuracy != null)
        {
            return false;
        }
        return provider != null ? provider.equals(gpsFix.provider) : gpsFix.provider == null;

    }

    @Override
    public int hashCode()
    {
        int result;
        long temp;
        // Each double is folded to an int by XORing its high and low 32 bits, as Double.hashCode
        // does, and every later field is mixed in with the multiply-by-31 step.
        temp = Double.doubleToLongBits(latitude);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // +0.0f and -0.0f both hash to 0 here because == treats them as equal, while equals tells
        // them apart through Float.compare; unequal objects may share a hash, so the hash contract
        // still holds.
        result = 31 * result + (accuracy != +0.0f ? Float.floatToIntBits(accuracy) : 0);
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (altitude != null ? altitude.hashCode() : 0);
        result = 31 * result + (bearing != null ? bearing.hashCode() : 0);
        result = 31 * result + (speed != null ? speed.hashCode() : 0);
        result = 31 * result + (verticalAccuracy != null ? verticalAccuracy.hashCode() : 0);
        result = 31 * result + (bearingAccuracy != null ? bearingAccuracy.hashCode() : 0);
        result = 31 * result + (speedAccuracy != null ? speedAccuracy.hashCode() : 0);
        result = 31 * result + (provider != null ? provider.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "GpsFix{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", accuracy=" + accuracy +
                ", timestamp=" + timestamp +
                ", altitude=" + altitude +
                ", bearing=" + bearing +
                ", speed=" + speed +
                ", verticalAccuracy=" + verticalAccuracy +
                ", bearingAccuracy=" + bearingAccuracy +
                ", speedAccuracy=" + speedAccuracy +
                ", provider='" + provider + '\'' +
                '}';
    }

    /**
     * Copies every builder field as is, with no validation, so a fix built without setters has
     * coordinates 0,0, accuracy 0 and time 0.
     */
    private GpsFix(Builder builder)
    {

        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.accuracy = builder.accuracy;
        this.timestamp = builder.timestamp;
        this.altitude = builder.altitude;
        this.bearing = builder.bearing;
        this.speed = builder.speed;
        this.verticalAccuracy = builder.verticalAccuracy;
        this.bearingAccuracy = builder.bearingAccuracy;
        this.speedAccuracy = builder.speedAccuracy;
        this.provider = builder.provider;
    }

    //region Builder

    public static class Builder
    {
        private double latitude;
        private double longitude;
        private float accuracy;
        private long timestamp;
        private Double altitude;
        private Float bearing;
        private Float speed;
        private Float verticalAccuracy;
        private Float bearingAccuracy;
        private Float speedAccuracy;
        private String provider;

        public Builder()
        {
        }

        public Builder setLatitude(double latitude)
        {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude)
        {
            this.longitude = longitude;
            return this;
        }

        /**
         * Passing null marks the value as absent; fromLocation uses this to record readings that
         * the Location lacks.
         */
        public Builder setVerticalAccuracy(Float verticalAccuracy)
        {
            this.verticalAccuracy = verticalAccuracy;
            return this;
        }

        public Builder setBearingAccuracy(Float bearingAccuracy)
        {
            this.bearingAccuracy = bearingAccuracy;
            return this;
        }

        public Builder setSpeedAccuracy(Float speedAccuracy)
        {
            this.speedAccuracy = speedAccuracy;
            return this;
        }

        public Builder setAltitude(Double altitude)
        {
            this.altitude = altitude;
            return this;
        }

        public Builder setSpeed(Float speed)
        {
            this.speed = speed;
            return this;
        }

        public Builder setBearing(Float bearing)
        {
            this.bearing = bearing;
            return this;
        }

        public Builder setAccuracy(float accuracy)
        {
            this.accuracy = accuracy;
            return this;
        }

        public Builder setTime(long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setProvider(String provider)
        {
            this.provider = provider;
            return this;
        }

        /**
         * Each call creates a new GpsFix from the builder's current values, so one builder can
         * produce several fixes, and later setter calls do not change fixes already built.
         */
        public GpsFix build()
        {
            return new GpsFix(this);
        }

    }

    //endregion

    @SuppressLint("NewApi")
    public static GpsFix fromLocation(Location loc)
    {
        // Each optional field is set only when the Location reports it: for example, a Location
        // whose hasSpeed() is false yields a fix whose getSpeed() is null, not 0. The three
        // accuracy values also need Validator's version check to pass.
        return new GpsFix.Builder().setLatitude(loc.getLatitude())
                .setLongitude(loc.getLongitude())
                .setAccuracy(loc.getAccuracy())
                .setTime(loc.getTime())
                .setAltitude(loc.hasAltitude() ? loc.getAltitude() : null)
                .setBearing(loc.hasBearing() ? loc.getBearing() : null)
                .setSpeed(loc.hasSpeed() ? loc.getSpeed() : null)
                .setVerticalAccuracy(isVerticalAccuracyAvailable(loc) ? loc.getVerticalAccuracyMeters() : null)
                .setBearingAccuracy(isBearingAccuracyAvailable(loc) ? loc.getBearingAccuracyDegrees() : null)
                .setSpeedAccuracy(isSpeedAccuracyAvailable(loc) ? loc.getSpeedAccuracyMetersPerSecond() : null)
                .setProvider(loc.getProvider())
                .build();
    }

    /**
     * The version check comes first, so the short-circuit of && reaches hasVerticalAccuracy only
     * when the check passes; the two methods below follow the same order.
     */
    private static boolean isVerticalAccuracyAvailable(Location loc)
    {
        return Validator.isAboveOrEqualsAndroid26() && loc.hasVerticalAccuracy();
    }

    private static boolean isBearingAccuracyAvailable(Location loc)
    {
        return Validator.isAboveOrEqualsAndroid26() && loc.hasBearingAccuracy();
    }

    private static boolean isSpeedAccuracyAvailable(Location loc)
    {
        return Validator.isAboveOrEqualsAndroid26() && loc.hasSpeedAccuracy();
    }

    /**
     * Uses the same gate as isVerticalAccuracyAvailable but applies it to the fix. toLocation
     * calls the accuracy setter only when the version check passes and a value is present.
     */
    private static boolean canSetVerticalAccuracy(GpsFix gpsFix)
    {
        return Validator.isAboveOrEqualsAndroid26() && gpsFix.hasVerticalAccuracy();
    }

    private static boolean canSetBearingAccuracy(GpsFix gpsFix)
    {
        return Validator.isAboveOrEqualsAndroid26() && gpsFix.hasBearingAccuracy();
    }

    private static boolean canSetSpeedAccuracy(GpsFix gpsFix)
    {
        return Validator.isAboveOrEqualsAndroid26() && gpsFix.hasSpeedAccuracy();
    }

    @SuppressLint("NewApi")
    public static Location toLocation(GpsFix gpsFix)
    {
        // The Location constructor needs a provider, so a fix without one gets the network
        // provider name. A round trip of such a fix therefore comes back with that provider set
        // rather than null.
        String provider = (gpsFix.hasProvider() ? gpsFix.getProvider() :
                LocationManager.NETWORK_PROVIDER);
        Location loc = new Location(provider);

        loc.setLatitude(gpsFix.getLatitude());
        loc.setLongitude(gpsFix.getLongitude());
        // Optional readings are copied only when present, so a fix with a null bearing, for
        // example, leaves the new Location without a bearing instead of setting one of 0.
        if (gpsFix.hasAltitude())
        {
            loc.setAltitude(gpsFix.getAltitude());
        }
        if (gpsFix.hasBearing())
        {
            loc.setBearing(gpsFix.getBearing());
        }
        if (gpsFix.hasSpeed())
        {
            loc.setSpeed(gpsFix.getSpeed());
        }
        loc.setAccuracy(gpsFix.getAccuracy());
        if (canSetVerticalAccuracy(gpsFix))
        {
            // getVerticalAccuracy returns a Float that is unboxed here; canSetVerticalAccuracy has
            // already ruled out null.
            loc.setVerticalAccuracyMeters(gpsFix.getVerticalAccuracy());
        }
        if (canSetBearingAccuracy(gpsFix))
        {
            loc.setBearingAccuracyDegrees(gpsFix.getBearingAccuracy());
        }
        if (canSetSpeedAccuracy(gpsFix))
        {
            loc.setSpeedAccuracyMetersPerSecond(gpsFix.getSpeedAccuracy());
        }
        loc.setTime(gpsFix.getTime());
        return loc;
    }
}
