package com.nornera.android.common.data;

import com.nornera.android.common.ConsentTypes;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Immutable-by-convention set of consent items, one per type when made by create.
 */
public class UserConsent
{
    /**
     * These types are handled apart from ConsentTypes.ALL: without explicit input they stay
     * undefined even when consent is not required.
     */
    public static final Set<String> SPECIAL_CONSENT_TYPES =
            new HashSet<>(Collections.singletonList("covid_19_aid"));

    private Set<UserConsentItem> consentItems;

    public UserConsent(Set<UserConsentItem> consentItems)
    {
        this.consentItems = consentItems;
    }

    /**
     * Factory method to build an UserConsent instance
     * based on the given parameters
     *
     * @param consentedTypes List of consented types
     * @param consentRequired When no consented types are given, whether the regular types
     * are left undefined (true) or given by terms (false)
     * @return An UserConsent instance
     */
    public static UserConsent create(Set<String> consentedTypes, boolean consentRequired)
    {
        // All items share one timestamp and time zone, so getLatestTimestamp returns that value.
        Set<UserConsentItem> consentItems = new HashSet<>();
        long timestamp = System.currentTimeMillis();
        String timezone = TimeZone.getDefault().getID();

        for (String type : ConsentTypes.ALL)
        {
            String status;

            // A non-null set, even empty, means an explicit choice: listed types are given, all
            // others denied. Null falls back to the consentRequired default.
            if (consentedTypes != null)
                status = consentedTypes.contains(type) ? ConsentStatus.GIVEN_EXPLICIT
                        : ConsentStatus.DENIED;
            else
                status = consentRequired ? ConsentStatus.UNDEFINED
                        : ConsentStatus.GIVEN_BY_TERMS;

            consentItems.add(new UserConsentItem.UserConsentItemBuilder().setType(type)
                    .setStatus(status).setTimestamp(timestamp).setTimeZone(timezone).build());
        }

        for (String type : SPECIAL_CONSENT_TYPES)
        {
            String status;

            if (consentedTypes != null)
                status = consentedTypes.contains(type) ? ConsentStatus.GIVEN_EXPLICIT
                        : ConsentStatus.DENIED;
            else
                status = ConsentStatus.UNDEFINED;

            consentItems.add(new UserConsentItem.UserConsentItemBuilder().setType(type)
                    .setStatus(status).setTimestamp(timestamp).setTimeZone(timezone).build());
        }

        return new UserConsent(consentItems);
    }

    /**
     * Check if any user consent item in the instance contains positive consent
     *
     * @return True if any consent item contains positive consent, or false otherwise
     */
    public boolean hasGivenConsent()
    {
        // Throws NullPointerException if the instance was built with a null item set.
        for (UserConsentItem consentItem : consentItems)
        {
            if (ConsentStatus.GIVEN_EXPLICIT.equals(consentItem.getStatus())
                    || ConsentStatus.GIVEN_BY_TERMS.equals(consentItem.getStatus()))
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Check if any user consent item in the instance contains negative consent
     *
     * @return True if any consent item contains negative consent, or false otherwise
     */
    public boolean hasDenied()
    {
        for (UserConsentItem consentItem : consentItems)
        {
            if (ConsentStatus.DENIED.equals(consentItem.getStatus()))
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Check if all user consent items in the instance contain undefined consent
     *
     * @return True if all consent items contain undefined consent, or false otherwise
     */
    public boolean isUndefined()
    {
        // An empty item set counts as undefined and returns true.
        for (UserConsentItem consentItem : consentItems)
        {
            if (!ConsentStatus.UNDEFINED.equals(consentItem.getStatus()))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Get the opt-out value to be sent for the consent of the user.
     * @return null if every consent item is undefined or given by terms, false if any
     * consent item was given explicitly, or true otherwise
     */
    public Boolean getOptOut()
    {
        // Counts undefined and given-by-terms items; one explicit grant returns false right away.
        // For example, {terms, denied} gives true, and {terms, undefined} gives null.
        int counter = 0;
        for (UserConsentItem consentItem : consentItems)
        {
            if (ConsentStatus.UNDEFINED.equals(consentItem.getStatus())
                    || ConsentStatus.GIVEN_BY_TERMS.equals(consentItem.getStatus()))
            {
                counter++;
            }
            else if (ConsentStatus.GIVEN_EXPLICIT.equals(consentItem.getStatus()))
            {
                return false;
            }
        }
        // An empty set also returns null, since the size 0 equals the count 0.
        return (consentItems.size() == counter) ? null : true;
    }

    public boolean isNotGiven()
    {
        return !hasGivenConsent();
    }
    
    /**
     * Check if an UserConsent instance is the same as the current one - i.e., if
     * it has the same user consent items as the current instance
     * 
     * @param newUserConsent UserConsent instance to check if it is the same
     * @return True if the current UserConsent instance has the same user consent
     * items as the one given as param, or False otherwise
     */
    public boolean isSameAs(UserConsent newUserConsent)
    {
        if (newUserConsent != null)
        {
            // Compares items including timestamp and time zone, so the same statuses recorded at
            // different times are not the same.
            return consentItems.equals(newUserConsent.consentItems);
        }
        
        return false;
    }

    public Set<UserConsentItem> getConsentItems()
    {
        return consentItems;
    }

    public Set<String> getGivenConsentTypes()
    {
        Set<String> consentTypes = new HashSet<>();
        // Items with a status outside the four constants are counted neither way, so they keep the
        // result non-null.
        int numberOfNotExplicitConsent = 0;
        for (UserConsentItem consentItem : consentItems)
        {
            if (ConsentStatus.GIVEN_EXPLICIT.equals(consentItem.getStatus()))
            {
                consentTypes.add(consentItem.getType());
            }
            else if(ConsentStatus.GIVEN_BY_TERMS.equals(consentItem.getStatus())
                    || ConsentStatus.UNDEFINED.equals(consentItem.getStatus()))
            {
                numberOfNotExplicitConsent++;
            }
        }
        // null when every consent item is given by terms or undefined
        return (numberOfNotExplicitConsent == consentItems.size()) ? null : consentTypes;
    }

    /**
     * Types in updatedTypes are replaced by new items with updatedStatus and the current time; all
     * other items are kept as they are.
     */
    public static UserConsent updateConsentTypes(UserConsent userConsent, Set<String> updatedTypes, String updatedStatus)
    {
        Set<UserConsentItem> consentItems = new HashSet<>();
        for (UserConsentItem userConsentItem : userConsent.getConsentItems())
        {
            if (!updatedTypes.contains(userConsentItem.getType()))
                consentItems.add(userConsentItem);
        }

        for (String consentedType : updatedTypes) {
            // Each new item reads the clock separately, so timestamps within one update can differ
            // by a few milliseconds.
            consentItems.add(new UserConsentItem.UserConsentItemBuilder()
                    .setType(consentedType)
                    .setStatus(updatedStatus)
                    .setTimestamp(System.currentTimeMillis())
                    .setTimeZone(TimeZone.getDefault().getID())
                    .build());
        }

        return new UserConsent(consentItems);
    }

    public Long getLatestTimestamp()
    {
        // Null for an empty set. Starting from 0 means timestamps all at or below 0 give 0. A null
        // item timestamp throws on unboxing.
        Long biggestTimestamp = null;
        if(!consentItems.isEmpty()){
            biggestTimestamp = 0L;
            for (UserConsentItem consentItem : consentItems) {
                if (consentItem.getTimestamp() > biggestTimestamp) {
                    biggestTimestamp = consentItem.getTimestamp();
                }
            }
        }
        return biggestTimestamp;
    }
    
    public String getLatestTimeZone()
    {
        // Keeps the zone of the first item with the strictly largest timestamp; on ties iteration
        // order decides. It stays null when no timestamp exceeds 0.
        String latestTimeZone = null;
        if(!consentItems.isEmpty())
        {
            Long biggestTimestamp = 0L;
            for(UserConsentItem consentItem : consentItems)
            {
                if(consentItem.getTimestamp() > biggestTimestamp)
                {
                    biggestTimestamp = consentItem.getTimestamp();
                    latestTimeZone = consentItem.getTimeZone();
                }
            }
        }
        
        return latestTimeZone;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserConsent that = (UserConsent) o;

        return consentItems.equals(that.consentItems);
    }

    @Override
    public int hashCode()
    {
        return consentItems.hashCode();
    }

    @Override
    public String toString()
    {
        return "UserConsent{" +
                "consentItems=" + consentItems +
                '}';
    }
}
