/*
 * Converts an AddressRecord to and from a flat JSONObject whose snake_case keys mirror the
 * record's fields one to one, so that AddressRecord.parseToJSON and parseFromJSON can round-trip a
 * record. toJson writes every field. fillFromJson copies back only the keys that are present and
 * non-null, and leaves the record's other fields as they were. Both methods wrap any JSONException
 * in a NetworkException, which is how callers see malformed data.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddressJsonMapper
{

  /**
   * Null field values are dropped rather than written, because org.json's put removes the key when
   * given null. fromGeocoder is a primitive, so it is always present. A non-finite latitude or
   * longitude makes put throw JSONException, which reaches the caller as NetworkException.
   */
  public static JSONObject toJson(AddressRecord record) throws NetworkException
  {
    try
    {
      JSONObject json = new JSONObject();

      json.put("locale", record.locale);
      json.put("country_name", record.countryName);
      json.put("country_code", record.countryCode);
      json.put("admin_area", record.adminArea);
      json.put("sub_admin_area", record.subAdminArea);
      json.put("locality", record.locality);
      json.put("sub_locality", record.subLocality);
      json.put("thoroughfare", record.thoroughfare);
      json.put("sub_thoroughfare", record.subThoroughfare);
      json.put("postal_code", record.postalCode);
      json.put("latitude", record.latitude);
      json.put("longitude", record.longitude);
      json.put("address_line", record.addressLine);
      json.put("are_coordinates_from_geocoder", record.fromGeocoder);

      return json;
    }
    catch (JSONException e)
    {
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  @SneakyThrows
  public static void fillFromJson(AddressRecord record, JSONObject json)
  {
    try
    {
      // isNull is true both for a missing key and for an explicit JSON null, so either case keeps
      // the record's current value. For example, {"locality":null} leaves locality untouched, and
      // so does a JSON object with no locality key at all.
      if (!json.isNull("locale"))
      {
        record.locale = json.getString("locale");
      }
      if (!json.isNull("country_name"))
      {
        record.countryName = json.getString("country_name");
      }
      if (!json.isNull("country_code"))
      {
        record.countryCode = json.getString("country_code");
      }
      if (!json.isNull("admin_area"))
      {
        record.adminArea = json.getString("admin_area");
      }
      if (!json.isNull("sub_admin_area"))
      {
        record.subAdminArea = json.getString("sub_admin_area");
      }
      if (!json.isNull("locality"))
      {
        record.locality = json.getString("locality");
      }
      if (!json.isNull("sub_locality"))
      {
        record.subLocality = json.getString("sub_locality");
      }
      if (!json.isNull("thoroughfare"))
      {
        record.thoroughfare = json.getString("thoroughfare");
      }
      if (!json.isNull("sub_thoroughfare"))
      {
        record.subThoroughfare = json.getString("sub_thoroughfare");
      }
      if (!json.isNull("postal_code"))
      {
        record.postalCode = json.getString("postal_code");
      }
      if (!json.isNull("latitude"))
      {
        record.latitude = json.getDouble("latitude");
      }
      if (!json.isNull("longitude"))
      {
        record.longitude = json.getDouble("longitude");
      }
      if (!json.isNull("address_line"))
      {
        record.addressLine = json.getString("address_line");
      }
      if (!json.isNull("are_coordinates_from_geocoder"))
      {
        record.fromGeocoder = json.getBoolean("are_coordinates_from_geocoder");
      }
    }
    catch (JSONException e)
    {
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }
  }

}
