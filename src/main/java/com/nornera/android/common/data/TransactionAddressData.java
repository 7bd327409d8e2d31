/*
 * Mutable JSON-model form of a TransactionAddress, holding a type string and an AddressRecord.
 * Static helpers convert whole sets between the two forms, JSON goes through
 * TransactionAddressJson, and toMap produces a Serializable map.
 */
package com.nornera.android.common.data;

import com.nornera.android.common.TransactionAddress;
import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class TransactionAddressData implements JsonModel
{

    String type;
    AddressRecord address;

    /**
     * This class does not override equals, so every converted element stays in the result set.
     */
    public static Set<TransactionAddressData> fromTransactionAddresses(Set<TransactionAddress> transactionAddresses){
        Set<TransactionAddressData> data = new HashSet<>();
        for(TransactionAddress transactionAddress : transactionAddresses){
            data.add(new TransactionAddressData(transactionAddress));
        }
        return data;
    }

    /**
     * Elements with no type or no address convert to null and are dropped, so the result can be
     * smaller than the input.
     */
    public static Set<TransactionAddress> toTransactionAddresses(Set<TransactionAddressData> transactionAddresses){
        Set<TransactionAddress> data = new HashSet<>();
        for(TransactionAddressData transactionAddress : transactionAddresses){
            TransactionAddress address = transactionAddress.toTransactionAddress();
            if(address != null){
                data.add(address);
            }
        }
        return data;
    }

    public TransactionAddressData(TransactionAddress transactionAddress){
        this();
        this.type = transactionAddress.getType();
        // The platform address is wrapped in a new AddressRecord rather than kept as given.
        this.address = new AddressRecord(transactionAddress.getAddress());
    }

    public TransactionAddress toTransactionAddress(){
        if(type != null && address != null){
            return new TransactionAddress(type, address.toAndroidAddress());
        }
        return null;
    }

    public TransactionAddressData(JSONObject jsonObj)
    {
        this();
        parseFromJSON(jsonObj);
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        TransactionAddressJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return TransactionAddressJson.toJson(this);
    }

    /**
     * The nested address becomes its own map; with no address, null is passed to MapUtils.put for
     * that key.
     */
    public HashMap<String, Serializable> toMap()
    {
        HashMap<String, Serializable> dataMap = new HashMap<>();
        MapUtils.put(dataMap, "type", type);
        MapUtils.put(dataMap, "address", address != null ? address.toMap() : null);
        return dataMap;
    }

    public TransactionAddressData(){}
}
