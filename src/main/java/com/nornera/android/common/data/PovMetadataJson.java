/*
 * Converts between PovMetadataRecord and JSON with keys account_id, sign_up_id, login_id,
 * transaction_id, user_address and transaction_addresses. fromJson fills the given record in
 * place, with nested addresses handled by AddressRecord and TransactionAddressData, while toJson
 * builds a new object. A JSONException in either direction is rethrown as NetworkException. toJson
 * declares that exception, and fromJson lets it escape through SneakyThrows without declaring it.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.NetworkException;

import java.util.HashSet;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for parsing data from and into its Json equivalent.
 */
public final class PovMetadataJson
{

    @SneakyThrows
    @SuppressWarnings({"PMD.AvoidCatchingGenericException","unchecked"})
    public static void fromJson(PovMetadataRecord data, JSONObject json)
    {
        try
        {
            // isNull is true for an absent key as well as a JSON null, so either one leaves the
            // record field as it was; parsing into a used record keeps old values for missing
            // keys.
            if(!json.isNull("account_id")) data.accountId = json.getString("account_id");
            if(!json.isNull("sign_up_id")) data.signUpId = json.getString("sign_up_id");
            if(!json.isNull("login_id")) data.loginId = json.getString("login_id");
            if(!json.isNull("transaction_id")) data.transactionId = json.getString("transaction_id");
            if(!json.isNull("user_address")) {
                data.userAddress = new AddressRecord();
                data.userAddress.parseFromJSON(json.getJSONObject("user_address"));
            }
            // If this key holds something other than an array, the set is still replaced with an
            // empty one, because optJSONArray then returns null and the loop is skipped.
            if(!json.isNull("transaction_addresses")) {
                data.transactionAddresses = new HashSet<TransactionAddressData>();
                JSONArray transactionAddressesArray = json.optJSONArray("transaction_addresses");
                if(transactionAddressesArray != null) {
                    for (int i = 0; i < transactionAddressesArray.length(); i++) {
                        TransactionAddressData arrayItem = new TransactionAddressData();
                        // A non-object element throws here, and the catch below turns that into
                        // NetworkException, leaving the set partly filled.
                        arrayItem.parseFromJSON(transactionAddressesArray.getJSONObject(i));
                        data.transactionAddresses.add(arrayItem);
                    }
                }
            }
        }
        catch (JSONException exception)
        {
            throw new NetworkException("Failed to parse json: " + exception.getMessage(), exception);
        }
    }

    public static JSONObject toJson(PovMetadataRecord data) throws NetworkException {
        try
        {
            JSONObject json = new JSONObject();
            // In org.json, put with a null value removes the key, so null ids are left out of the
            // output rather than written as JSON null.
            json.put("account_id", data.accountId);
            json.put("sign_up_id", data.signUpId);
            json.put("login_id", data.loginId);
            json.put("transaction_id", data.transactionId);
            if(data.userAddress != null) json.put("user_address", data.userAddress.parseToJSON());
            if(data.transactionAddresses != null) {
                JSONArray transactionAddressesArray = new JSONArray();
                for(TransactionAddressData arrayItem : data.transactionAddresses) {
                    // Null entries are skipped, so the array can be shorter than the set.
                    if(arrayItem != null) transactionAddressesArray.put(arrayItem.parseToJSON());
                }
                json.put("transaction_addresses", transactionAddressesArray);
            }
            return json;
        }
        catch (JSONException exception)
        {
            throw new NetworkException("Failed to parse json: " + exception.getMessage(), exception);
        }
    }
}
