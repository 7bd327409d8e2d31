package com.nornera.android.location.models;

import android.location.Address;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

/**
 * The parts of an android.location.Address the SDK keeps, in a form that can be serialized and
 * compared.
 */
public class SerializableAddress implements Serializable
{
    private Locale locale;
    private String countryCode;
    private String countryName;
    private String adminArea;
    private String subAdminArea;
    private String locality;
    private String subLocality;
    private String thoroughfare;
    private String subThoroughfare;
    private String postalCode;

    public SerializableAddress()
    {
    }

    public SerializableAddress(Address address)
    {
        locale = address.getLocale();
        countryCode = address.getCountryCode();
        countryName = address.getCountryName();
        adminArea = address.getAdminArea();
        subAdminArea = address.getSubAdminArea();
        locality = address.getLocality();
        subLocality = address.getSubLocality();
        thoroughfare = address.getThoroughfare();
        subThoroughfare = address.getSubThoroughfare();
        postalCode = address.getPostalCode();
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public String getCountryName()
    {
        return countryName;
    }

    public void setCountryName(String countryName)
    {
        this.countryName = countryName;
    }

    public String getAdminArea()
    {
        return adminArea;
    }

    public void setAdminArea(String adminArea)
    {
        this.adminArea = adminArea;
    }

    public String getSubAdminArea()
    {
        return subAdminArea;
    }

    public void setSubAdminArea(String subAdminArea)
    {
        this.subAdminArea = subAdminArea;
    }

    public String getLocality()
    {
        return locality;
    }

    public void setLocality(String locality)
    {
        this.locality = locality;
    }

    public String getSubLocality()
    {
        return subLocality;
    }

    public void setSubLocality(String subLocality)
    {
        this.subLocality = subLocality;
    }

    public String getThoroughfare()
    {
        return thoroughfare;
    }

    public void setThoroughfare(String thoroughfare)
    {
        this.thoroughfare = thoroughfare;
    }

    public String getSubThoroughfare()
    {
        return subThoroughfare;
    }

    public void setSubThoroughfare(String subThoroughfare)
    {
        this.subThoroughfare = subThoroughfare;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SerializableAddress that = (SerializableAddress) o;

        return equal(locale, that.locale) && equal(countryCode, that.countryCode)
                && equal(countryName, that.countryName) && equal(adminArea, that.adminArea)
                && equal(subAdminArea, that.subAdminArea) && equal(locality, that.locality)
                && equal(subLocality, that.subLocality) && equal(thoroughfare, that.thoroughfare)
                && equal(subThoroughfare, that.subThoroughfare) && equal(postalCode, that.postalCode);
    }

    private static boolean equal(Object a, Object b)
    {
        return a != null ? a.equals(b) : b == null;
    }

    @Override
    public int hashCode()
    {
        Object[] fields = {locale, countryCode, countryName, adminArea, subAdminArea, locality,
                subLocality, thoroughfare, subThoroughfare, postalCode};
        return Arrays.hashCode(fields);
    }

    @Override
    public String toString()
    {
        return "SerializableAddress{" +
                "countryCode='" + countryCode + '\'' +
                ", adminArea='" + adminArea + '\'' +
                ", locality='" + locality + '\'' +
                ", thoroughfare='" + thoroughfare + '\'' +
                ", postalCode='" + postalCode + '\'' +
                '}';
    }
}
