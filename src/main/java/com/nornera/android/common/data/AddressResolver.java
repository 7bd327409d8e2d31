/*
 * Fills in missing coordinates for a UserAddress by geocoding a text query built from its fields.
 * resolve geocodes only when both coordinates are absent and some text is available. It returns
 * either the input unchanged or a copy whose coordinates are flagged as coming from the geocoder.
 */
package com.nornera.android.common.data;

import android.location.Address;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressResolver
{
  public static UserAddress resolve(UserAddress address)
  {
    String query = buildAddressQuery(address);
    // A single coordinate being present is enough to skip geocoding, as is an address with no
    // usable text.
    if (address.getLatitude() == null && address.getLongitude() == null && query != null)
    {
      Address android = ComponentLocator.getServiceGateway().geocode(address.getLocale(), query);
      if (android != null)
      {
        // A geocoder result that lacks either coordinate leaves the address unchanged.
        if (android.hasLatitude() && android.hasLongitude())
        {
          address = address.toBuilder()
            .setLatitude(android.getLatitude())
            .setLongitude(android.getLongitude())
            .setAreCoordinatesFromGeocoder(true)
            .build();
        }
      }
    }
    return address;
  }

  /**
   * The address line wins when it is set. Otherwise the non-null parts are joined with commas from
   * street up to country; for example, thoroughfare "Main St", subThoroughfare "12" and locality
   * "Springfield" give "Main St,12,Springfield". A null result means there is nothing to geocode.
   */
  private static String buildAddressQuery(UserAddress address)
  {
    if (address.getAddressLine() != null)
    {
      return address.getAddressLine();
    }
    List<String> segments = new ArrayList<>();
    if (address.getThoroughfare() != null)
    {
      segments.add(address.getThoroughfare());
    }
    if (address.getSubThoroughfare() != null)
    {
      segments.add(address.getSubThoroughfare());
    }
    if (address.getPostalCode() != null)
    {
      segments.add(address.getPostalCode());
    }
    if (address.getSubLocality() != null)
    {
      segments.add(address.getSubLocality());
    }
    if (address.getLocality() != null)
    {
      segments.add(address.getLocality());
    }
    if (address.getSubAdminArea() != null)
    {
      segments.add(address.getSubAdminArea());
    }
    if (address.getAdminArea() != null)
    {
      segments.add(address.getAdminArea());
    }
    if (address.getCountryName() != null)
    {
      segments.add(address.getCountryName());
    }
    return segments.isEmpty() ? null : TextUtils.join(",", segments);
  }
}
