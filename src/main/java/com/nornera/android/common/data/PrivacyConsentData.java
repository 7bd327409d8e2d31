/*
 * Flat snapshot of a privacy event, used to persist the event as JSON or turn it into a map of
 * Serializable values. It is filled either from a PrivacyEventData or from JSON through
 * PrivacyConsentJson. Filling from an event expands the user consent into an opt-out flag, the
 * given types, the latest timestamp and time zone, and one ConsentItem per consent item.
 * toConsentState rebuilds a PrivacyEventData from the stored fields.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PrivacyConsentData implements JsonModel
{
    String privacyConsentStatus;
    /**
     * Filled from the event's required flag, which PrivacyEventManager sets from the local
     * opt-out.
     */
    Boolean privacyConsentRequired;
    Boolean remoteOptOut;
    Boolean sdkOptOut;
    /**
     * Taken from the user consent's own opt-out, separate from privacyConsentRequired and the
     * remote and SDK flags.
     */
    Boolean localOptOut;
    Set<String> consentTypes;
    Long consentTimestamp;
    String consentTimezone;
    Set<ConsentItem> consents;

    /**
     * A null consents set gives a null UserConsent, not an empty one. localOptOut, the types and
     * the timestamp are not carried back, so a reloaded event holds only what PrivacyEventData takes.
     */
    public PrivacyEventData toConsentState(){
        Set<UserConsentItem> userConsentItems = null;
        if(consents != null) {
            userConsentItems = new HashSet<UserConsentItem>();
            for(ConsentItem consentItemItem : consents){
                userConsentItems.add(consentItemItem.toUserConsentItem());
            }
        }
        UserConsent userConsent = userConsentItems != null ? new UserConsent(userConsentItems) : null;
        return new PrivacyEventData.PrivacyEventBuilder()
                .setPrivacyConsentStatus(privacyConsentStatus)
                .setPrivacyConsentRequired(privacyConsentRequired)
                .setUserConsent(userConsent)
                .setRemoteOptOut(remoteOptOut)
                .setSdkOptOut(sdkOptOut)
                .build();
    }

    /**
     * Scalars go through MapUtils.put. The two sets are copied into new HashSets because the map's
     * values must be Serializable, which HashSet is and the Set type is not. A null set leaves its
     * key out of the map.
     */
    public Map<String, Serializable> toMap(){
        Map<String, Serializable> dataMap = new HashMap<>();
        MapUtils.put(dataMap, "privacy_consent_status", privacyConsentStatus);
        MapUtils.put(dataMap, "privacy_consent_required", privacyConsentRequired);
        MapUtils.put(dataMap, "local_opt_out", localOptOut);
        MapUtils.put(dataMap, "remote_opt_out", remoteOptOut);
        MapUtils.put(dataMap, "sdk_opt_out", sdkOptOut);
        MapUtils.put(dataMap, "consent_ts", consentTimestamp);
        MapUtils.put(dataMap, "consent_tz", consentTimezone);
        if(consentTypes != null) {
            dataMap.put("consent_types", new HashSet<>(consentTypes));
        }
        if(consents != null) {
            HashSet<Map<String, Serializable>> consentItems = new HashSet<Map<String, Serializable>>();
            for(ConsentItem consentItem : consents) {
                // Each consent becomes its own map, so consents with equal maps collapse into one
                // entry of the set.
                consentItems.add(consentItem.toMap());
            }
            dataMap.put("consents", consentItems);
        }
        return dataMap;
    }

    /**
     * Status and flags are copied from the event as they are. Without a user consent, the
     * consent-derived fields stay null and consents is null rather than empty, which
     * toConsentState turns back into a null UserConsent.
     */
    public PrivacyConsentData(PrivacyEventData privacyEvent)
    {
        this();
        this.privacyConsentStatus = privacyEvent.getPrivacyConsentStatus();
        this.privacyConsentRequired = privacyEvent.getPrivacyConsentRequired();
        this.remoteOptOut = privacyEvent.getRemoteOptOut();
        this.sdkOptOut = privacyEvent.getSdkOptOut();
        UserConsent userConsent = privacyEvent.getUserConsent();
        if(userConsent != null) {
            this.localOptOut = userConsent.getOptOut();
            this.consentTypes = userConsent.getGivenConsentTypes();
            this.consentTimestamp = userConsent.getLatestTimestamp();
            this.consentTimezone = userConsent.getLatestTimeZone();
            this.consents = new HashSet<ConsentItem>();
            for (UserConsentItem consentItem : userConsent.getConsentItems()) {
                this.consents.add(new ConsentItem(consentItem));
            }
        }
    }

    /**
     * Starts from the all-null state and fills only the keys the JSON provides.
     */
    public PrivacyConsentData(JSONObject jsonObj)
    {
        this();
        parseFromJSON(jsonObj);
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        PrivacyConsentJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return PrivacyConsentJson.toJson(this);
    }

    /**
     * Leaves every field null; the other constructors call it first.
     */
    public PrivacyConsentData(){}
}
