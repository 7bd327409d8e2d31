/*
 * Supplies field-by-field equality and hashing for android.location.Address, covering the locale,
 * nine named address parts, latitude, longitude and the first address line. equalsAddress and
 * hashAddress read the same fields in the same order. Address lines after index 0, and any extras
 * bundle, take no part in either method.
 */
package com.nornera.android.common.data;

import android.location.Address;

public class AddressUtils {

    /**
     * Returns true for the same reference and false for null or a different runtime class. It then
     * compares each field in turn and returns at the first mismatch, so a difference in the locale
     * is found before any string part is read.
     */
    public static boolean equalsAddress(Address address, Object o) {
        if (address == o) return true;
        if (o == null || address.getClass() != o.getClass()) return false;

        Address that = (Address) o;

        // Each ternary reads as follows: if this side is non-null, use equals; otherwise the other
        // side must be null too. So two null parts match, but null against "x" does not.
        if (address.getLocale() != null ? !address.getLocale().equals(that.getLocale()) : that.getLocale() != null)
            return false;
        if (address.getCountryName() != null ? !address.getCountryName().equals(that.getCountryName()) : that.getCountryName() != null)
            return false;
        if (address.getCountryCode() != null ? !address.getCountryCode().equals(that.getCountryCode()) : that.getCountryCode() != null)
            return false;
        if (address.getAdminArea() != null ? !address.getAdminArea().equals(that.getAdminArea()) : that.getAdminArea() != null)
            return false;
        if (address.getSubAdminArea() != null ? !address.getSubAdminArea().equals(that.getSubAdminArea()) : that.getSubAdminArea() != null)
            return false;
        if (address.getLocality() != null ? !address.getLocality().equals(that.getLocality()) : that.getLocality() != null)
            return false;
        if (address.getSubLocality() != null ? !address.getSubLocality().equals(that.getSubLocality()) : that.getSubLocality() != null)
            return false;
        if (address.getThoroughfare() != null ? !address.getThoroughfare().equals(that.getThoroughfare()) : that.getThoroughfare() != null)
            return false;
        if (address.getSubThoroughfare() != null ? !address.getSubThoroughfare().equals(that.getSubThoroughfare()) : that.getSubThoroughfare() != null)
            return false;
        if (address.getPostalCode() != null ? !address.getPostalCode().equals(that.getPostalCode()) : that.getPostalCode() != null)
            return false;

        // Coordinates count only when set. If both are set, their values are compared with ==. If
        // exactly one is set, the addresses differ. If neither is set, the stored values are
        // ignored.
        if (address.hasLatitude() && that.hasLatitude()) {
            if (address.getLatitude() != that.getLatitude())
                return false;
        } else if (address.hasLatitude() || that.hasLatitude())
            return false;

        if (address.hasLongitude() && that.hasLongitude()) {
            if (address.getLongitude() != that.getLongitude())
                return false;
        } else if (address.hasLongitude() || that.hasLongitude())
            return false;

        // Only the first address line is compared, and a null first line matches only another null
        // first line.
        return address.getAddressLine(0) != null ? address.getAddressLine(0).equals(that.getAddressLine(0)) : that.getAddressLine(0) == null;
    }

    /**
     * Folds the same fields as equalsAddress into one int using the multiply-by-31 scheme, adding
     * 0 for a null part or an unset coordinate. For example, with every part null and no
     * coordinates, the result is the locale hash times 31 to the twelfth power, wrapped in int
     * arithmetic.
     */
    public static int hashAddress(Address address) {
        int result = address.getLocale().hashCode();
        result = 31 * result + (address.getCountryName() != null ? address.getCountryName().hashCode() : 0);
        result = 31 * result + (address.getCountryCode() != null ? address.getCountryCode().hashCode() : 0);
        result = 31 * result + (address.getAdminArea() != null ? address.getAdminArea().hashCode() : 0);
        result = 31 * result + (address.getSubAdminArea() != null ? address.getSubAdminArea().hashCode() : 0);
        result = 31 * result + (address.getLocality() != null ? address.getLocality().hashCode() : 0);
        result = 31 * result + (address.getSubLocality() != null ? address.getSubLocality().hashCode() : 0);
        result = 31 * result + (address.getThoroughfare() != null ? address.getThoroughfare().hashCode() : 0);
        result = 31 * result + (address.getSubThoroughfare() != null ? address.getSubThoroughfare().hashCode() : 0);
        result = 31 * result + (address.getPostalCode() != null ? address.getPostalCode().hashCode() : 0);
        // The hasLatitude and hasLongitude tests keep an unset coordinate at 0 whatever value it
        // stores. This mirrors how equalsAddress ignores unset coordinates.
        result = 31 * result + (address.hasLatitude() ? Double.valueOf(address.getLatitude()).hashCode() : 0);
        result = 31 * result + (address.hasLongitude() ? Double.valueOf(address.getLongitude()).hashCode() : 0);
        result = 31 * result + (address.getAddressLine(0) != null ? address.getAddressLine(0).hashCode() : 0);
        return result;
    }

}
