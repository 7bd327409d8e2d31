/*
 * Declares methods to fetch country codes, update an enabled flag and test expiry.
 */
package com.nornera.android.location.detection;

public interface SensorGate
{
    CountryCodesEvent fetchCountryCodes(boolean useCache);

    boolean updateEnabled(boolean enabled);

    boolean isExpired(long maxAgeMillis);
}
