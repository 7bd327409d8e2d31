/*
 * Holds a Wi-Fi network identity of BSSID and SSID, either of which may be null. Equality and
 * hashing treat null fields as equal to each other, so instances can serve as keys in hash
 * collections.
 */
package com.nornera.android.location.detection;

public class WifiKey
{
    private final String bssid;
    private final String ssid;

    public WifiKey(String bssid, String ssid)
    {
        this.bssid = bssid;
        this.ssid = ssid;
    }

    public String getBssid()
    {
        return bssid;
    }

    public String getSsid()
    {
        return ssid;
    }

    /**
     * True when at least one field is set; for example (null, "x") is present, while (null, null)
     * is not.
     */
    public boolean isPresent()
    {
        return (bssid != null || ssid != null);
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        WifiKey wifiKey = (WifiKey) o;

        if(bssid != null ? !bssid.equals(wifiKey.bssid) : wifiKey.bssid != null)
        {
            return false;
        }
        return ssid != null ? ssid.equals(wifiKey.ssid) : wifiKey.ssid == null;

    }

    @Override
    public int hashCode()
    {
        // Null fields hash as 0, matching the null-aware equals.
        int result = bssid != null ? bssid.hashCode() : 0;
        result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "WifiKey{" +
                "bssid='" + bssid + '\'' +
                ", ssid='" + ssid + '\'' +
                '}';
    }
}
