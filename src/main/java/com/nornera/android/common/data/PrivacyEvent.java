/*
 * Reports privacy consent as "privacy_event" by converting PrivacyEventData through
 * PrivacyConsentData into the property map.
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PrivacyEvent extends CommonEvent
{
    private PrivacyEventData privacyData;


    @Override
    protected Map<String, Serializable> getProperties()
    {

        // A new wrapper is made per call; privacyData comes straight from the builder, with no
        // null check anywhere in this class.
        PrivacyConsentData privacyConsentData = new PrivacyConsentData(privacyData);


        // The copy lets buildEvent add the common fields without touching the map that toMap
        // produced.
        return new HashMap<>(privacyConsentData.toMap());

    }
/**
     * Builder implementation for {@link PrivacyEvent}.
     */
    public static class Builder extends AnalyticsEvent.Builder<Builder>
    {

        private PrivacyEventData privacyData;

        public Builder setPrivacyData(PrivacyEventData privacyData)
        {
            this.privacyData = privacyData;
            return this;
        }


        public PrivacyEvent create()
        {
            return new PrivacyEvent(this);
        }

        @Override
        public Builder build()
        {
            return this;
        }
    }


    private PrivacyEvent(Builder builder)
    {
        super(builder);
        this.privacyData = builder.privacyData;
    }
/**
     * @return Returns the event type.
     */
    @Override
    protected String getEventType()
    {
        return "privacy_event";
    }
}
