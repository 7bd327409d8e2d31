/*
 * Mutable record of one consent entry (type, status, timestamp, time zone). It moves between JSON
 * via ConsentItemJson, the UserConsentItem value type, and a flat map keyed like the JSON fields.
 * Instances are built empty and filled by parsing, or copied from a UserConsentItem.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConsentItem implements JsonModel
{
    /**
     * Package-private so ConsentItemJson can read and write them; any of them may be null.
     */
    String consentType;
    String consentStatus;
    Long consentTimestamp;
    String consentTimeZone;

    @Override
    public void parseFromJSON(JSONObject json)
    {
        ConsentItemJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return ConsentItemJson.toJson(this);
    }

    /**
     * Converts this consent item into a user consent item.
     * @return the user consent item with this item's type, status, timestamp and time zone
     */
    public UserConsentItem toUserConsentItem()
    {
        // Null fields are passed through to the builder unchanged.
        return new UserConsentItem.UserConsentItemBuilder()
                .setType(consentType)
                .setStatus(consentStatus)
                .setTimestamp(consentTimestamp)
                .setTimeZone(consentTimeZone)
                .build();
    }

    public ConsentItem()
    { }

    public ConsentItem(UserConsentItem userConsentItem)
    {
        this.consentType = userConsentItem.getType();
        this.consentStatus = userConsentItem.getStatus();
        this.consentTimestamp = userConsentItem.getTimestamp();
        this.consentTimeZone = userConsentItem.getTimeZone();
    }

    /**
     * Declares no exception, yet a NetworkException from parsing can still escape because
     * ConsentItemJson.fromJson rethrows it sneakily.
     */
    public ConsentItem(JSONObject jsonObject)
    {
        this();
        parseFromJSON(jsonObject);
    }

    public Map<String, Serializable> toMap()
    {
        // Keys match the JSON names used by ConsentItemJson; how null values are handled is left
        // to MapUtils.put.
        Map<String, Serializable> consentMap = new HashMap<>();
        MapUtils.put(consentMap, "consent_type", this.consentType);
        MapUtils.put(consentMap, "consent_status", this.consentStatus);
        MapUtils.put(consentMap, "consent_ts", this.consentTimestamp);
        MapUtils.put(consentMap, "consent_tz", this.consentTimeZone);

        return consentMap;
    }
}
