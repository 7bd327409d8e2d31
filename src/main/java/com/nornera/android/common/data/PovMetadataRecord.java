/*
 * Mutable record for POV event metadata, holding account, sign-up, login and transaction ids, a
 * user address and a set of transaction addresses. It converts to and from PovMetadata and JSON,
 * and to a map of Serializable values. JSON work is delegated to PovMetadataJson, and the address
 * types convert themselves through AddressRecord and TransactionAddressData. PovEventRecord nests
 * this record under its "metadata" key.
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.nornera.android.common.TransactionAddress;
import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.util.MapUtils;

import org.json.JSONObject;

/**
 * POV metadata record
 *
 * Used for metadata parameters on a POV event.
 */
public class PovMetadataRecord implements JsonModel
{
    String accountId;
    String signUpId;
    String loginId;
    String transactionId;
    /**
     * Optional; null means no user address in any output form.
     */
    AddressRecord userAddress;
    /**
     * Optional; null is skipped in every conversion, while an empty set is still passed along.
     */
    Set<TransactionAddressData> transactionAddresses;

    public PovMetadataRecord()
    {
    }

    /**
     * Parse this {@code PovMetadataRecord} object to a {PovMetadata}.
     *
     * @return {PovMetadata} object
     */
    public PovMetadata toMetadata()
    {
        // The four ids are always passed to the builder, even when null.
        PovMetadata.Builder builder = new PovMetadata.Builder()
                .setAccountId(accountId)
                .setSignUpId(signUpId)
                .setLoginId(loginId)
                .setTransactionId(transactionId);

        if (userAddress != null)
        {
            builder = builder.setUserAddress(userAddress.toAddressInfo());
        }

        if (transactionAddresses != null)
        {
            // The whole set is converted in one call by
            // TransactionAddressData.toTransactionAddresses.
            final Set<TransactionAddress> addresses =
                    TransactionAddressData.toTransactionAddresses(transactionAddresses);

            builder = builder.setTransactionAddresses(addresses);
        }

        return builder.build();
    }

    /**
     * Parse this {@code PovMetadataRecord} object to a {Map<String, Serializable>}.
     * @return {Map<String, Serializable>} object
     */
    public Map<String, Serializable> toMap()
    {
        final Map<String, Serializable> metadata = new HashMap<>();
        MapUtils.put(metadata, "account_id", accountId);
        MapUtils.put(metadata, "sign_up_id", signUpId);
        MapUtils.put(metadata, "login_id", loginId);
        MapUtils.put(metadata, "transaction_id", transactionId);

        if (userAddress != null)
        {
            MapUtils.put(metadata, "user_address", (Serializable) userAddress.toMap());
        }

        if (transactionAddresses != null)
        {
            // Each address becomes its own map, and the maps are collected into a HashSet stored
            // under "transaction_addresses".
            final Set<Serializable> addresses = new HashSet<>();
            for (TransactionAddressData address : transactionAddresses)
            {
                addresses.add(address.toMap());
            }

            metadata.put("transaction_addresses", (Serializable) addresses);
        }

        return metadata;
    }

    @Override
    public void parseFromJSON(final JSONObject json)
    {
        PovMetadataJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return PovMetadataJson.toJson(this);
    }

    /**
     * Fills the fields from JSON through PovMetadataJson; missing keys leave fields null.
     */
    public PovMetadataRecord(JSONObject json)
    {
        this();
        parseFromJSON(json);
    }

    /**
     * Copies from PovMetadata and converts the address and the transaction address set only when
     * they are non-null.
     */
    public PovMetadataRecord(PovMetadata metadata)
    {
        this.accountId = metadata.getAccountId();
        this.signUpId = metadata.getSignUpId();
        this.loginId = metadata.getLoginId();
        this.transactionId = metadata.getTransactionId();

        if (metadata.getUserAddress() != null)
        {
            this.userAddress = new AddressRecord(metadata.getUserAddress());
        }

        if (metadata.getTransactionAddresses() != null)
        {
            this.transactionAddresses =
                    TransactionAddressData.fromTransactionAddresses(
                            metadata.getTransactionAddresses());
        }
    }
}
