/*
 * Turns a platform Wi-Fi ScanResult into a value object with normalized fields. fromScanResult
 * lowercases the BSSID, derives authenticationEnabled from the capabilities text and names the
 * channel width. It also converts the boot-relative timestamp to wall-clock milliseconds. The
 * newer fields are filled only when Validator's version checks pass, and stay null or "unknown"
 * otherwise. The nested Builder collects the values, and the private constructor copies them,
 * putting "unknown" in place of a missing channel width.
 */
package com.nornera.android.location.detection;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.os.SystemClock;

import com.nornera.android.core.util.Validator;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkScanResult
{

    //region Members

    private String ssid;
    private String bssid;
    private int level;
    private int frequency;
    private boolean connected;
    private boolean authenticationEnabled;
    private String venueName;
    /**
     * Null when the version check in fromScanResult fails; hasTimestamp reports that case.
     */
    private Long timestamp;
    /**
     * Never null once built, because the constructor puts "unknown" in place of a missing value.
     */
    private String channelWidth;
    /**
     * Null means the version check failed, which differs from false, a scan that reported no
     * responder support.
     */
    private Boolean wifiRttResponder;

    //endregion

    //region Accessors

    public String getBssid()
    {
        return bssid;
    }

    public int getLevel()
    {
        return level;
    }

    public int getFrequency()
    {
        return frequency;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public boolean isAuthenticationEnabled()
    {
        return authenticationEnabled;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public String getVenueName()
    {
        return venueName;
    }

    public boolean hasTimestamp()
    {
        return timestamp != null;
    }

    public String getChannelWidth()
    {
        return channelWidth;
    }

    public Boolean getWifiRttResponder()
    {
        return wifiRttResponder;
    }

    //endregion

    //region Equals & HashCode

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        NetworkScanResult that = (NetworkScanResult) o;

        if (level != that.level)
        {
            return false;
        }
        if (frequency != that.frequency)
        {
            return false;
        }
        if (connected != that.connected)
        {
            return false;
        }
        if (authenticationEnabled != that.authenticationEnabled)
        {
            return false;
        }
        // Strings and boxed fields match when both are null or both are equal, so a null timestamp
        // never equals a present one.
        if (ssid != null ? !ssid.equals(that.ssid) : that.ssid != null)
        {
            return false;
        }
        if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null)
        {
            return false;
        }
        if (venueName != null ? !venueName.equals(that.venueName) : that.venueName != null)
        {
            return false;
        }
        if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null)
        {
            return false;
        }
        if (channelWidth != null ? !channelWidth.equals(that.channelWidth) : that.channelWidth != null)
        {
            return false;
        }
        return wifiRttResponder != null ? wifiRttResponder.equals(that.wifiRttResponder) : that.wifiRttResponder == null;
    }

    //endregion

    @Override
    public int hashCode()
    {
        // Mixes the same ten fields as equals with the multiply-by-31 step, counting booleans as 1
        // or 0.
        int result = ssid != null ? ssid.hashCode() : 0;
        result = 31 * result + (bssid != null ? bssid.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + frequency;
        result = 31 * result + (connected ? 1 : 0);
        result = 31 * result + (authenticationEnabled ? 1 : 0);
        result = 31 * result + (venueName != null ? venueName.hashCode() : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + (channelWidth != null ? channelWidth.hashCode() : 0);
        result = 31 * result + (wifiRttResponder != null ? wifiRttResponder.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "NetworkScanResult{" +
                "ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", level=" + level +
                ", frequency=" + frequency +
                ", connected=" + connected +
                ", authenticationEnabled=" + authenticationEnabled +
                ", venueName='" + venueName + '\'' +
                ", timestamp=" + timestamp +
                ", channelWidth='" + channelWidth + '\'' +
                ", wifiRttResponder=" + wifiRttResponder +
                '}';
    }

    private NetworkScanResult(Builder builder)
    {
        this.ssid = builder.ssid;
        this.bssid = builder.bssid;
        this.level = builder.level;
        this.frequency = builder.frequency;
        this.connected = builder.connected;
        this.authenticationEnabled = builder.authenticationEnabled;
        this.venueName = builder.venueName;
        this.timestamp = builder.timestamp;
        // Because the default is applied here rather than in fromScanResult, any builder yields a
        // non-null width.
        this.channelWidth = builder.channelWidth != null ? builder.channelWidth : "unknown";
        this.wifiRttResponder = builder.wifiRttResponder;
    }

    //region Builder

    public static class Builder
    {
        private String ssid;
        private String bssid;
        private int level;
        private int frequency;
        private boolean connected;
        private boolean authenticationEnabled;
        private String venueName;
        private Long timestamp;
        private String channelWidth;
        private Boolean wifiRttResponder;

        public Builder()
        {
            // No-op
        }

        public Builder setSsid(String ssid)
        {
            this.ssid = ssid;
            return this;
        }

        public Builder setBssid(String bssid)
        {
            this.bssid = bssid;
            return this;
        }

        public Builder setVenueName(String venueName)
        {
            this.venueName = venueName;
            return this;
        }

        public Builder setChannelWidth(String channelWidth)
        {
            this.channelWidth = channelWidth;
            return this;
        }

        public Builder setLevel(int level)
        {
            this.level = level;
            return this;
        }

        public Builder setFrequency(int frequency)
        {
            this.frequency = frequency;
            return this;
        }

        public Builder setConnected(boolean connected)
        {
            this.connected = connected;
            return this;
        }

        public Builder setAuthenticationEnabled(boolean authenticationEnabled)
        {
            this.authenticationEnabled = authenticationEnabled;
            return this;
        }

        public Builder setTimestamp(Long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setWifiRttResponder(Boolean wifiRttResponder)
        {
            this.wifiRttResponder = wifiRttResponder;
            return this;
        }

        public NetworkScanResult build()
        {
            return new NetworkScanResult(this);
        }

    }

    //endregion

    //region Accessors

    public String getSsid()
    {
        return ssid;
    }

    //endregion

    private static boolean isTimestampSupported()
    {
        return Validator.isAboveOrEqualsAndroid17();
    }

    private static boolean isVenueNameSupported()
    {
        return Validator.isAboveOrEqualsAndroid23();
    }

    private static boolean isChannelWidthSupported()
    {
        return Validator.isAboveOrEqualsAndroid23();
    }

    private static boolean isWifiRttSupported()
    {
        return Validator.isAboveOrEqualsAndroid23();
    }

    //region Helper Methods

    // Converts android's internal timestamp to system millis

    private static long convertTimestamp(long timestamp)
    {
        // Wall-clock boot time is now minus the time since boot, and adding the scan time, given
        // in microseconds since boot, yields wall-clock milliseconds. For example, now = 1,000,000
        // ms and uptime = 200,000 ms put boot at 800,000 ms. A timestamp of 150,000,000 µs then
        // adds 150,000 ms, for a result of 950,000.
        final long systemTime = System.currentTimeMillis();
        final long uptime = SystemClock.elapsedRealtime();

        long timeSinceBoot = systemTime - uptime;

        return timeSinceBoot + TimeUnit.MICROSECONDS.toMillis(timestamp);
    }

    /**
     * find() accepts a match anywhere in the text, so "[WPA2-PSK-CCMP][ESS]" counts as secured
     * because it contains WPA, while "[ESS]" alone does not.
     */
    static final Pattern securityPattern = Pattern.compile("(WPA)|(WEP)");

    static boolean matchesPattern(String capabilities, Pattern pattern)
    {
        // Null capabilities count as no match, so authenticationEnabled becomes false.
        if (capabilities == null)
        {
            return false;
        }

        final Matcher matcher = pattern.matcher(capabilities);
        return matcher.find();
    }

    private static String channelWidthName(int channelWidth)
    {
        // Maps the platform's channel width value to a lowercase name; any value outside 0 to 4
        // gives "unknown", the same text used when the field is unsupported.
        switch (channelWidth)
        {
            case 0:
                return "20_mhz";
            case 1:
                return "40_mhz";
            case 2:
                return "80_mhz";
            case 3:
                return "160_mhz";
            case 4:
                return "80_mhz_plus_80_mhz";
            default:
                return "unknown";
        }
    }

    //endregion

    //region Builders

    @SuppressLint("NewApi")
    public static NetworkScanResult fromScanResult(ScanResult result, boolean connected)
    {
        Builder builder = new Builder()
                .setSsid(result.SSID)
                .setBssid(result.BSSID == null ? null : result.BSSID.toLowerCase(Locale.US))
                .setLevel(result.level)
                .setFrequency(result.frequency)
                .setConnected(connected)
                .setAuthenticationEnabled(matchesPattern(result.capabilities,
                        securityPattern))
                .setChannelWidth(isChannelWidthSupported()
                        ? channelWidthName(result.channelWidth)
                        : "unknown")
                .setWifiRttResponder(isWifiRttSupported()
                        ? result.is80211mcResponder()
                        : null);

        // Without this check the timestamp stays null rather than 0, so callers can use
        // hasTimestamp to tell a missing time from a real one.
        if (isTimestampSupported())
        {
            builder.setTimestamp(convertTimestamp(result.timestamp));
        }

        // When the version check fails, this is skipped and venueName stays null, the same as for
        // a scan with no venue name.
        if (isVenueNameSupported())
        {
            // A null venue name leaves the field null.
            builder.setVenueName(result.venueName == null ? null : result.venueName.toString());
        }

        return builder.build();
    }

    //endregion
}
