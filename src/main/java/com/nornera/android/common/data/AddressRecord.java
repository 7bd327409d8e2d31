/*
 * Mutable holder for one postal address plus optional coordinates, with the locale kept as a
 * string. It converts between the app's UserAddress, android.location.Address, a JSONObject
 * (delegated to AddressJsonMapper), a Serializable HashMap used for storage, and an encrypted JSON
 * string via StringCipher. Constructors either copy fields directly or feed their input through
 * parseFromJSON, and the to* methods run the reverse path.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.LocaleUtils;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.StringCipher;
import com.nornera.android.core.util.JsonUtils;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressRecord implements JsonModel
{

  static final int VERSION = 0;

  /**
   * Held in the form produced by LocaleUtils.formatLocale. When null, both converters fall back to
   * Locale.getDefault().
   */
  String locale;

  String countryName;

  String countryCode;

  String adminArea;

  String subAdminArea;

  String locality;

  String subLocality;

  String thoroughfare;

  String subThoroughfare;

  String postalCode;

  /**
   * Boxed so that a missing coordinate (null) is distinct from 0.0. toAndroidAddress uses the pair
   * only when both values are non-null.
   */
  Double latitude;

  Double longitude;

  String addressLine;

  /**
   * True when the coordinates came from a geocoding lookup, as AddressResolver marks them on
   * UserAddress, rather than from the source address.
   */
  boolean fromGeocoder;

  public AddressRecord()
  {
  }

  public UserAddress toAddressInfo()
  {
    return new UserAddress.Builder(this.locale != null ? LocaleUtils.parseLocale(this.locale) : Locale
      .getDefault())
      .setCountryName(this.countryName)
      .setCountryCode(this.countryCode)
      .setAdminArea(this.adminArea)
      .setSubAdminArea(this.subAdminArea)
      .setLocality(this.locality)
      .setSubLocality(this.subLocality)
      .setThoroughfare(this.thoroughfare)
      .setSubThoroughfare(this.subThoroughfare)
      .setPostalCode(this.postalCode)
      .setLatitude(this.latitude)
      .setLongitude(this.longitude)
      .setAddressLine(this.addressLine)
      .setAreCoordinatesFromGeocoder(this.fromGeocoder)
      .build();
  }

  public android.location.Address toAndroidAddress()
  {
    android.location.Address address = new android.location.Address(this.locale != null ? LocaleUtils.parseLocale(this.locale)
      : Locale.getDefault());
    address.setCountryName(this.countryName);
    address.setCountryCode(this.countryCode);
    address.setAdminArea(this.adminArea);
    address.setSubAdminArea(this.subAdminArea);
    address.setLocality(this.locality);
    address.setSubLocality(this.subLocality);
    address.setThoroughfare(this.thoroughfare);
    address.setSubThoroughfare(this.subThoroughfare);
    address.setPostalCode(this.postalCode);
    // Geocoded coordinates are not copied to the Android address. For example, latitude 1.5 and
    // longitude 2.5 with fromGeocoder true yield an Address whose hasLatitude() stays false.
    if (!fromGeocoder && this.latitude != null && this.longitude != null)
    {
      address.setLatitude(this.latitude);
      address.setLongitude(this.longitude);
    }
    if (this.addressLine != null)
    {
      // Only the first address line is written, matching the single addressLine field.
      address.setAddressLine(0, addressLine);
    }
    return address;
  }

  /**
   * Goes through parseToJSON and then JsonUtils.toMap. Any exception on the way makes the result
   * null instead of propagating, so callers must handle a null map.
   */
  public HashMap<String, Serializable> toMap()
  {
    HashMap<String, Serializable> map = null;
    try
    {
      map = JsonUtils.toMap(parseToJSON());
    }
    catch (Exception e)
    {
      map = null;
    }
    return map;
  }

  /**
   * Inverse of the String constructor: the JSON text is encrypted with StringCipher, and
   * fromEncryptedJson decrypts and parses it back.
   */
  public String toEncryptedJson() throws NetworkException, GeneralSecurityException
  {
    return StringCipher.encrypt(parseToJSON().toString());
  }

  @Override
  public void parseFromJSON(JSONObject json)
  {
    AddressJsonMapper.fillFromJson(this, json);
  }

  @Override
  public JSONObject parseToJSON() throws NetworkException
  {
    return AddressJsonMapper.toJson(this);
  }

  /**
   * Rebuilds a record from a map of the shape toMap produces, by converting it back to JSON first.
   */
  public AddressRecord(HashMap<String, Serializable> map)
  {
    this(JsonUtils.toJsonObject(map));
  }

  public AddressRecord(JSONObject json)
  {
    this();
    parseFromJSON(json);
  }

  /**
   * Decryption and JSON errors propagate as GeneralSecurityException or JSONException. A
   * NetworkException for a badly typed field can still escape through fillFromJson.
   */
  public AddressRecord(String encryptedJson) throws GeneralSecurityException, JSONException
  {
    this();
    fromEncryptedJson(encryptedJson);
  }

  public AddressRecord(UserAddress address)
  {
    this.locale = LocaleUtils.formatLocale(address.getLocale());
    this.countryName = address.getCountryName();
    this.countryCode = address.getCountryCode();
    this.adminArea = address.getAdminArea();
    this.subAdminArea = address.getSubAdminArea();
    this.locality = address.getLocality();
    this.subLocality = address.getSubLocality();
    this.thoroughfare = address.getThoroughfare();
    this.subThoroughfare = address.getSubThoroughfare();
    this.postalCode = address.getPostalCode();
    this.latitude = address.getLatitude();
    this.longitude = address.getLongitude();
    this.addressLine = address.getAddressLine();
    this.fromGeocoder = address.isAreCoordinatesFromGeocoder();
  }

  private void fromEncryptedJson(String encrypted) throws GeneralSecurityException, JSONException
  {
    String decrypted = StringCipher.decrypt(encrypted);
    parseFromJSON(new JSONObject(decrypted));
  }

  public AddressRecord(android.location.Address address)
  {
    // A missing Android locale is replaced by the default locale at capture time.
    this.locale = LocaleUtils.formatLocale(address.getLocale() != null ? address.getLocale() : Locale.getDefault());
    this.countryName = address.getCountryName();
    this.countryCode = address.getCountryCode();
    this.adminArea = address.getAdminArea();
    this.subAdminArea = address.getSubAdminArea();
    this.locality = address.getLocality();
    this.subLocality = address.getSubLocality();
    this.thoroughfare = address.getThoroughfare();
    this.subThoroughfare = address.getSubThoroughfare();
    this.postalCode = address.getPostalCode();
    // Coordinates are taken only when both are present; otherwise both stay null.
    if (address.hasLatitude() && address.hasLongitude())
    {
      this.latitude = address.getLatitude();
      this.longitude = address.getLongitude();
    }
    this.addressLine = address.getAddressLine(0);
    // Coordinates from an Android address count as source data, not geocoder output, so
    // toAndroidAddress will pass them back.
    this.fromGeocoder = false;
  }
}
