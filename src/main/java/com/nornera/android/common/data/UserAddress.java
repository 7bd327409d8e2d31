/*
 * Holds a postal address with optional coordinates, fixed once built through Builder. toBuilder
 * copies every field back into a Builder, so a changed copy is made by editing and rebuilding. The
 * constructor keeps coordinates only as a pair, so when either is null both stay null. equals and
 * hashCode cover every field but call locale's methods directly, so both need a non-null locale.
 */
package com.nornera.android.common.data;

import java.util.Locale;

public class UserAddress
{
    /**
     * The only value the Builder constructor takes. equals and hashCode use it without a null
     * check.
     */
    private Locale locale;

    private String countryName;

    private String countryCode;

    private String adminArea;

    private String subAdminArea;

    private String locality;

    private String subLocality;

    private String thoroughfare;

    private String subThoroughfare;

    private String postalCode;

    /**
     * Set together with longitude or left null with it; the constructor never keeps just one.
     */
    private Double latitude;

    private Double longitude;

    private String addressLine;

    /**
     * Stored as given and included in equals, hashCode and toString.
     */
    private boolean areCoordinatesFromGeocoder;


    public Locale getLocale( )
    {
        return locale;
    }


    public String getCountryName( )
    {
        return countryName;
    }


    public String getCountryCode( )
    {
        return countryCode;
    }


    public String getAdminArea( )
    {
        return adminArea;
    }


    public String getSubAdminArea( )
    {
        return subAdminArea;
    }


    public String getLocality( )
    {
        return locality;
    }


    public String getSubLocality( )
    {
        return subLocality;
    }


    public String getThoroughfare( )
    {
        return thoroughfare;
    }


    public String getSubThoroughfare( )
    {
        return subThoroughfare;
    }


    public String getPostalCode( )
    {
        return postalCode;
    }


    public Double getLatitude( )
    {
        return latitude;
    }


    public Double getLongitude( )
    {
        return longitude;
    }


    public String getAddressLine( )
    {
        return addressLine;
    }


    /**
     * Returns the geocoder flag exactly as the builder received it.
     */
    public boolean isAreCoordinatesFromGeocoder( )
    {
        return areCoordinatesFromGeocoder;
    }


    /**
     * Coordinates are already paired here, so toBuilder().build() equals this address. Example:
     * toBuilder().setPostalCode(p).build() differs only in the postal code.
     */
    public Builder toBuilder( )
    {
        return new Builder( locale ).setCountryName( countryName ).setCountryCode( countryCode )
            .setAdminArea( adminArea ).setSubAdminArea( subAdminArea ).setLocality( locality )
            .setSubLocality( subLocality ).setThoroughfare( thoroughfare )
            .setSubThoroughfare( subThoroughfare ).setPostalCode( postalCode )
            .setLatitude( latitude ).setLongitude( longitude ).setAddressLine( addressLine )
            .setAreCoordinatesFromGeocoder( areCoordinatesFromGeocoder );
    }


    @Override public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        UserAddress that = ( UserAddress ) o;

        // The primitive flag is compared first because it is the cheapest check.
        if ( areCoordinatesFromGeocoder != that.areCoordinatesFromGeocoder ) return false;
        // Throws NullPointerException when this locale is null.
        if ( !locale.equals( that.locale ) ) return false;
        if ( countryName != null ? !countryName.equals( that.countryName )
                : that.countryName != null ) { return false;}
        if ( countryCode != null ? !countryCode.equals( that.countryCode )
                : that.countryCode != null ) { return false;}
        if ( adminArea != null ? !adminArea.equals( that.adminArea ) : that.adminArea != null ) {
            return false;
        }
        if ( subAdminArea != null ? !subAdminArea.equals( that.subAdminArea )
                : that.subAdminArea != null ) { return false;}
        if ( locality != null ? !locality.equals( that.locality ) : that.locality != null ) {
            return false;
        }
        if ( subLocality != null ? !subLocality.equals( that.subLocality )
                : that.subLocality != null ) { return false;}
        if ( thoroughfare != null ? !thoroughfare.equals( that.thoroughfare )
                : that.thoroughfare != null ) { return false;}
        if ( subThoroughfare != null ? !subThoroughfare.equals( that.subThoroughfare )
                : that.subThoroughfare != null ) { return false;}
        if ( postalCode != null ? !postalCode.equals( that.postalCode ) : that.postalCode != null ) {
            return false;
        }
        // Double.equals compares bit patterns, so 0.0 and -0.0 differ while NaN equals NaN.
        if ( latitude != null ? !latitude.equals( that.latitude ) : that.latitude != null ) {
            return false;
        }
        if ( longitude != null ? !longitude.equals( that.longitude ) : that.longitude != null ) {
            return false;
        }
        return addressLine != null ? addressLine.equals( that.addressLine )
            : that.addressLine == null;

    }


    @Override public int hashCode( )
    {
        // A 31-multiplier chain over the same fields equals uses, so equal addresses hash equally.
        // Example: only a locale with hash L and the flag false gives L * 31^13, wrapping on int
        // overflow.
        int result = locale.hashCode();
        result = 31 * result + ( countryName != null ? countryName.hashCode() : 0 );
        result = 31 * result + ( countryCode != null ? countryCode.hashCode() : 0 );
        result = 31 * result + ( adminArea != null ? adminArea.hashCode() : 0 );
        result = 31 * result + ( subAdminArea != null ? subAdminArea.hashCode() : 0 );
        result = 31 * result + ( locality != null ? locality.hashCode() : 0 );
        result = 31 * result + ( subLocality != null ? subLocality.hashCode() : 0 );
        result = 31 * result + ( thoroughfare != null ? thoroughfare.hashCode() : 0 );
        result = 31 * result + ( subThoroughfare != null ? subThoroughfare.hashCode() : 0 );
        result = 31 * result + ( postalCode != null ? postalCode.hashCode() : 0 );
        result = 31 * result + ( latitude != null ? latitude.hashCode() : 0 );
        result = 31 * result + ( longitude != null ? longitude.hashCode() : 0 );
        result = 31 * result + ( addressLine != null ? addressLine.hashCode() : 0 );
        // A true flag adds 1 and a false one adds 0 in the last step.
        result = 31 * result + ( areCoordinatesFromGeocoder ? 1 : 0 );
        return result;
    }


    @Override public String toString( )
    {
        // Lists every field, with string values in single quotes; a null string prints as 'null'.
        return "UserAddress{" +
                "locale=" + locale +
                ", countryName='" + countryName + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", adminArea='" + adminArea + '\'' +
                ", subAdminArea='" + subAdminArea + '\'' +
                ", locality='" + locality + '\'' +
                ", subLocality='" + subLocality + '\'' +
                ", thoroughfare='" + thoroughfare + '\'' +
                ", subThoroughfare='" + subThoroughfare + '\'' +
                ", postalCode='" + postalCode + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", addressLine='" + addressLine + '\'' +
                ", areCoordinatesFromGeocoder=" + areCoordinatesFromGeocoder +
                '}';
    }


    private UserAddress( Builder builder )
    {
        locale = builder.locale;
        countryName = builder.countryName;
        countryCode = builder.countryCode;
        adminArea = builder.adminArea;
        subAdminArea = builder.subAdminArea;
        locality = builder.locality;
        subLocality = builder.subLocality;
        thoroughfare = builder.thoroughfare;
        subThoroughfare = builder.subThoroughfare;
        postalCode = builder.postalCode;
        // Example: latitude 10.0 with longitude null gives an address with both coordinates null.
        if ( builder.latitude != null && builder.longitude != null ) {
            latitude = builder.latitude;
            longitude = builder.longitude;
        }
        addressLine = builder.addressLine;
        areCoordinatesFromGeocoder = builder.areCoordinatesFromGeocoder;
    }


    /**
     * Setters only store their argument and return this for chaining. Latitude and longitude are
     * held separately until build pairs them.
     */
    public static class Builder
    {
        private Locale locale;

        private String countryName;

        private String countryCode;

        private String adminArea;

        private String subAdminArea;

        private String locality;

        private String subLocality;

        private String thoroughfare;

        private String subThoroughfare;

        private String postalCode;

        private String addressLine;

        private Double latitude;

        private Double longitude;

        private boolean areCoordinatesFromGeocoder;


        /**
         * The locale is the only value the constructor takes; every other field defaults to null
         * or false.
         */
        public Builder( Locale locale )
        {
            this.locale = locale;
        }


        public Builder setCountryName( String countryName )
        {
            this.countryName = countryName;
            return this;
        }


        public Builder setCountryCode( String countryCode )
        {
            this.countryCode = countryCode;
            return this;
        }


        public Builder setAdminArea( String adminArea )
        {
            this.adminArea = adminArea;
            return this;
        }


        public Builder setSubAdminArea( String subAdminArea )
        {
            this.subAdminArea = subAdminArea;
            return this;
        }


        public Builder setLocality( String locality )
        {
            this.locality = locality;
            return this;
        }


        public Builder setSubLocality( String subLocality )
        {
            this.subLocality = subLocality;
            return this;
        }


        public Builder setThoroughfare( String thoroughfare )
        {
            this.thoroughfare = thoroughfare;
            return this;
        }


        public Builder setSubThoroughfare( String subThoroughfare )
        {
            this.subThoroughfare = subThoroughfare;
            return this;
        }


        public Builder setPostalCode( String postalCode )
        {
            this.postalCode = postalCode;
            return this;
        }


        public Builder setAddressLine( String addressLine )
        {
            this.addressLine = addressLine;
            return this;
        }


        public Builder setLatitude( Double latitude )
        {
            this.latitude = latitude;
            return this;
        }


        public Builder setLongitude( Double longitude )
        {
            this.longitude = longitude;
            return this;
        }


        public Builder setAreCoordinatesFromGeocoder( boolean areCoordinatesFromGeocoder )
        {
            this.areCoordinatesFromGeocoder = areCoordinatesFromGeocoder;
            return this;
        }


        /**
         * Each call makes a new UserAddress from the builder's current values, so one builder can
         * produce several addresses.
         */
        public UserAddress build( )
        {
            return new UserAddress( this );
        }
    }
}
