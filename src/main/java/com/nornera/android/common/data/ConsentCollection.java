/*
 * Holds a set of ConsentItem objects and converts it to and from JSON, through
 * ConsentCollectionJson, and to and from UserConsent. The JSON constructor parses into the fresh
 * instance in place. The no-argument constructor leaves consents null until parseFromJSON or the
 * UserConsent constructor fills it.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class ConsentCollection implements JsonModel
{
    /**
     * Package-private so ConsentCollectionJson can fill and read it; stays null when the parsed
     * JSON lacks a consents key.
     */
    Set<ConsentItem> consents;

    @Override
    public void parseFromJSON(JSONObject json)
    {
        ConsentCollectionJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return ConsentCollectionJson.toJson(this);
    }

    public UserConsent toUserConsent()
    {
        Set<UserConsentItem> userConsentItems = new HashSet<>();
        // Needs consents to be non-null. Converted items that are equal on all four fields
        // collapse into one entry of the result set.
        for (ConsentItem consentItem : consents)
        {
            userConsentItems.add(consentItem.toUserConsentItem());
        }

        return new UserConsent(userConsentItems);
    }

    public ConsentCollection()
    { }

    public ConsentCollection(UserConsent userConsent)
    {
        this();

        this.consents = new HashSet<>();
        for (UserConsentItem userConsentItem : userConsent.getConsentItems())
        {
            ConsentItem consentItem = new ConsentItem(userConsentItem);
            this.consents.add(consentItem);
        }
    }

    public ConsentCollection(JSONObject jsonObject) throws NetworkException
    {
        this();
        parseFromJSON(jsonObject);
    }
}
