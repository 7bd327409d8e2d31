/*
 * Reads and writes TransactionAddressData as JSON with keys type and address, with the address
 * handled by AddressRecord. A JSONException is rethrown as NetworkException, which escapes
 * fromJson through SneakyThrows.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for parsing data from and into its Json equivalent.
 */
public final class TransactionAddressJson
{

    @SneakyThrows
    @SuppressWarnings({"PMD.AvoidCatchingGenericException","unchecked"})
    public static void fromJson(TransactionAddressData data, JSONObject json)
    {
        try
        {
            // An absent or JSON-null key leaves the current field value in place.
            if(!json.isNull("type")) data.type = json.getString("type");
            if(!json.isNull("address")) {
                data.address = new AddressRecord();
                data.address.parseFromJSON(json.getJSONObject("address"));
            }
        }
        catch (JSONException exception)
        {
            throw new NetworkException("Failed to parse json: " + exception.getMessage(), exception);
        }
    }

    public static JSONObject toJson(TransactionAddressData data) throws NetworkException {
        try
        {
            JSONObject json = new JSONObject();
            // A null type removes the key in org.json instead of writing JSON null.
            json.put("type", data.type);
            if(data.address != null) json.put("address", data.address.parseToJSON());
            return json;
        }
        catch (JSONException exception)
        {
            throw new NetworkException("Failed to parse json: " + exception.getMessage(), exception);
        }
    }
}
