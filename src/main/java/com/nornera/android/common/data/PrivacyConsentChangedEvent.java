/*
 * Bus event reporting a single privacy-consent flag, with value equality on that flag.
 */
package com.nornera.android.common.data;

public class PrivacyConsentChangedEvent implements BusEvent
{
    private boolean hasPrivacyConsent;

    public PrivacyConsentChangedEvent(boolean hasPrivacyConsent)
    {
        this.hasPrivacyConsent = hasPrivacyConsent;
    }

    public boolean getPrivacyConsent()
    {
        return hasPrivacyConsent;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // The getClass comparison rules out subclasses as equal.
        if (o == null || getClass() != o.getClass()) return false;

        PrivacyConsentChangedEvent that = (PrivacyConsentChangedEvent) o;

        return hasPrivacyConsent == that.hasPrivacyConsent;
    }

    @Override
    public int hashCode()
    {
        // Returns 1 for true and 0 for false, matching equals, which compares only the flag.
        return (hasPrivacyConsent ? 1 : 0);
    }

    @Override
    public String toString()
    {
        return "PrivacyConsentChangedEvent{" +
                "hasPrivacyConsent=" + hasPrivacyConsent +
                '}';
    }
}
