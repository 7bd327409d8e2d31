/*
 * Converts an AddressInfo to and from a flat JSON object with one snake_case key per field, with
 * the country code going under "country". Writing puts every field. Reading fills only the keys
 * that are present and not JSON null, so a field whose key is missing keeps its prior value. Both
 * directions wrap a JSONException in a NetworkException.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddressJson
{
    public static JSONObject toJson(AddressInfo obj) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();

            // Android's JSONObject.put removes the key when the value is null, so a null field
            // produces no key rather than a JSON null.
            json.put("country", obj.countryCode);
            json.put("country_name", obj.countryName);
            json.put("admin_area", obj.adminArea);
            json.put("sub_admin_area", obj.subAdminArea);
            json.put("locality",obj.locality);
            json.put("sub_locality", obj.subLocality);
            json.put("thoroughfare", obj.thoroughfare);
            json.put("sub_thoroughfare", obj.subThoroughfare);
            json.put("postal_code", obj.postalCode);
            json.put("locale", obj.locale);

            return json;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    @SneakyThrows
    public static void fromJson(AddressInfo address, JSONObject json)
    {
        try
        {
            // isNull is true both for a missing key and for JSON null, so {"country": null} and {}
            // both leave countryCode untouched.
            if (!json.isNull("country"))
            {
                address.countryCode = json.getString("country");
            }
            if (!json.isNull("country_name"))
            {
                address.countryName = json.getString("country_name");
            }
            if (!json.isNull("admin_area"))
            {
                address.adminArea = json.getString("admin_area");
            }
            if (!json.isNull("sub_admin_area"))
            {
                address.subAdminArea = json.getString("sub_admin_area");
            }
            if (!json.isNull("locality"))
            {
                address.locality = json.getString("locality");
            }
            if (!json.isNull("sub_locality"))
            {
                address.subLocality = json.getString("sub_locality");
            }
            if (!json.isNull("thoroughfare"))
            {
                address.thoroughfare = json.getString("thoroughfare");
            }
            if (!json.isNull("sub_thoroughfare"))
            {
                address.subThoroughfare = json.getString("sub_thoroughfare");
            }
            if (!json.isNull("postal_code"))
            {
                address.postalCode = json.getString("postal_code");
            }
            if(!json.isNull("locale"))
            {
                address.locale = json.getString("locale");
            }
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
