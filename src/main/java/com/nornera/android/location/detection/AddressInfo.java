/*
 * Holds an address as plain string fields so it can be written to JSON and read back. One
 * constructor copies each part out of a SerializableAddress, and toAddress builds a new
 * SerializableAddress from the same fields. The JSON work is handed to AddressJson, which reads
 * and writes these package-private fields directly. The locale is the only part not kept as given:
 * it is stored as the string LocaleUtils.formatLocale produces and parsed back on the way out.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.LocaleUtils;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.location.models.SerializableAddress;

import org.json.JSONObject;

public class AddressInfo implements JsonModel
{
    String countryCode;
    String countryName;
    String adminArea;
    String subAdminArea;
    String locality;
    String subLocality;
    String thoroughfare;
    String subThoroughfare;
    String postalCode;
    String locale;


    /**
     * Leaves every field null until parseFromJSON fills whichever keys are present.
     */
    public AddressInfo()
    {

    }

    public AddressInfo(SerializableAddress address)
    {
        countryCode = address.getCountryCode();
        countryName = address.getCountryName();
        adminArea = address.getAdminArea();
        subAdminArea = address.getSubAdminArea();
        locality = address.getLocality();
        subLocality = address.getSubLocality();
        thoroughfare = address.getThoroughfare();
        subThoroughfare = address.getSubThoroughfare();
        postalCode = address.getPostalCode();
        locale = LocaleUtils.formatLocale(address.getLocale());
    }


    public SerializableAddress toAddress()
    {
        SerializableAddress address = new SerializableAddress();
        address.setCountryCode(countryCode);
        address.setCountryName(countryName);
        address.setAdminArea(adminArea);
        address.setSubAdminArea(subAdminArea);
        address.setLocality(locality);
        address.setSubLocality(subLocality);
        address.setThoroughfare(thoroughfare);
        address.setSubThoroughfare(subThoroughfare);
        address.setPostalCode(postalCode);
        // The stored locale string goes back through LocaleUtils.parseLocale, the counterpart of
        // the formatLocale call in the SerializableAddress constructor.
        address.setLocale(LocaleUtils.parseLocale(locale));
        return address;
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        AddressJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return AddressJson.toJson(this);
    }
}
