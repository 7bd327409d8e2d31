/*
 * Immutable bus event describing privacy state: a consent status string, a UserConsent, and three
 * nullable Boolean flags. Instances are made by setting values on the nested PrivacyEventBuilder
 * and calling build, which copies the builder's current values into a new event. equals, hashCode
 * and toString cover all five fields null-safely.
 */
package com.nornera.android.common.data;

public class PrivacyEventData implements BusEvent
{
    private String privacyConsentStatus;
    private UserConsent userConsent;
    /**
     * Boxed so a flag can be left unset; null is distinct from false in equals.
     */
    private Boolean remoteOptOut;
    private Boolean sdkOptOut;
    private Boolean privacyConsentRequired;

    /**
     * Copies the builder's fields, so later setter calls on the same builder do not change this
     * event.
     */
    public PrivacyEventData(PrivacyEventBuilder privacyEventBuilder)
    {
        this.privacyConsentStatus = privacyEventBuilder.privacyConsentStatus;
        this.userConsent = privacyEventBuilder.userConsent;
        this.remoteOptOut = privacyEventBuilder.remoteOptOut;
        this.sdkOptOut = privacyEventBuilder.sdkOptOut;
        this.privacyConsentRequired = privacyEventBuilder.privacyConsentRequired;
    }

    public String getPrivacyConsentStatus()
    {
        return privacyConsentStatus;
    }

    public UserConsent getUserConsent()
    {
        return userConsent;
    }

    public Boolean getRemoteOptOut()
    {
        return remoteOptOut;
    }

    public Boolean getSdkOptOut()
    {
        return sdkOptOut;
    }

    public Boolean getPrivacyConsentRequired()
    {
        return privacyConsentRequired;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrivacyEventData that = (PrivacyEventData) o;

        // Each field counts as equal when both sides are null or when equals holds; the getClass
        // comparison excludes subclasses.
        if (privacyConsentStatus != null ? !privacyConsentStatus.equals(that.privacyConsentStatus) : that.privacyConsentStatus != null)
            return false;
        if (userConsent != null ? !userConsent.equals(that.userConsent) : that.userConsent != null)
            return false;
        if (remoteOptOut != null ? !remoteOptOut.equals(that.remoteOptOut) : that.remoteOptOut != null)
            return false;
        if (sdkOptOut != null ? !sdkOptOut.equals(that.sdkOptOut) : that.sdkOptOut != null)
            return false;
        return privacyConsentRequired != null ? privacyConsentRequired.equals(that.privacyConsentRequired) : that.privacyConsentRequired == null;
    }

    @Override
    public int hashCode()
    {
        // Null fields contribute 0 before the 31 multiplier. With only privacyConsentRequired set
        // to TRUE (hash 1231), the result is 0 for the first four steps and then 31*0+1231 = 1231.
        int result = privacyConsentStatus != null ? privacyConsentStatus.hashCode() : 0;
        result = 31 * result + (userConsent != null ? userConsent.hashCode() : 0);
        result = 31 * result + (remoteOptOut != null ? remoteOptOut.hashCode() : 0);
        result = 31 * result + (sdkOptOut != null ? sdkOptOut.hashCode() : 0);
        result = 31 * result + (privacyConsentRequired != null ? privacyConsentRequired.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "PrivacyEvent{" +
                "privacyConsentStatus='" + privacyConsentStatus + '\'' +
                ", userConsent=" + userConsent +
                ", remoteOptOut=" + remoteOptOut +
                ", sdkOptOut=" + sdkOptOut +
                ", privacyConsentRequired=" + privacyConsentRequired +
                '}';
    }

    /**
     * Mutable builder; every field starts null, and setters may be called in any order and return
     * the builder for chaining.
     */
    public static class PrivacyEventBuilder
    {
        private String privacyConsentStatus;
        private UserConsent userConsent;
        private Boolean remoteOptOut;
        private Boolean sdkOptOut;
        private Boolean privacyConsentRequired;

        /**
         * Calling a setter again overwrites the earlier value; only the last one reaches build.
         */
        public PrivacyEventBuilder setPrivacyConsentStatus(String privacyConsentStatus)
        {
            this.privacyConsentStatus = privacyConsentStatus;
            return this;
        }

        public PrivacyEventBuilder setSdkOptOut(Boolean sdkOptOut)
        {
            this.sdkOptOut = sdkOptOut;
            return this;
        }

        public PrivacyEventBuilder setPrivacyConsentRequired(Boolean privacyConsentRequired)
        {
            this.privacyConsentRequired = privacyConsentRequired;
            return this;
        }

        public PrivacyEventBuilder setUserConsent(UserConsent userConsent)
        {
            this.userConsent = userConsent;
            return this;
        }

        public PrivacyEventBuilder setRemoteOptOut(Boolean remoteOptOut)
        {
            this.remoteOptOut = remoteOptOut;
            return this;
        }

        /**
         * Performs no validation, so an event with all fields null can be built; the builder can
         * be reused for further events.
         */
        public PrivacyEventData build()
        {
            return new PrivacyEventData(this);
        }

    }
}
