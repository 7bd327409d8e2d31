/*
 * Bus event carrying a changed UserConsent; equality, hash and text all delegate to that consent.
 */
package com.nornera.android.common.data;

public class ConsentsChangedEvent implements BusEvent
{
    private UserConsent consent;
    public ConsentsChangedEvent(UserConsent consent)
    {
        this.consent = consent;
    }

    public UserConsent getConsent()
    {
        return consent;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals this one.
        if (o == null || getClass() != o.getClass()) return false;

        ConsentsChangedEvent that = (ConsentsChangedEvent) o;

        // Requires a non-null consent, as both equals and hashCode call it directly.
        return consent.equals(that.consent);
    }

    @Override
    public int hashCode()
    {
        return consent.hashCode();
    }

    @Override
    public String toString()
    {
        return "ConsentsChangedEvent{" +
                "consent=" + consent +
                '}';
    }
}
