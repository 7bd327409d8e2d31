/*
 * Holds the tuning values for the visits client, each with a default. A config is built either
 * from the defaults or from a builder whose unset fields fall back to those defaults. equals,
 * hashCode and toString cover all five fields.
 */
package com.nornera.android.location.detection;

import java.util.concurrent.TimeUnit;

public class VisitsClientConfig
{

    private long refreshLatency;
    private int pendingVisitsLimit;
    private boolean wifiFilterEnabled;
    private int minimumEntropy;
    private int signalStrengthThreshold;

    /**
     * Default refresh latency, in milliseconds.
     */
    public static final long DEFAULT_REFRESH_LATENCY = TimeUnit.HOURS.toMillis(8);

    /**
     * Default limit of pending visits.
     */
    public static int DEFAULT_PENDING_VISITS_LIMIT = 10;

    /**
     * Default for whether the wifi filter is enabled.
     */
    public static boolean DEFAULT_WIFI_FILTER_ENABLED = true;

    /**
     * Math.round rounds half up to the nearest long, so -89.39946 becomes -89, the value that
     * resetToDefaults and the builder constructor fall back to.
     */
    public static final int DEFAULT_SIGNAL_STRENGTH_THRESHOLD = (int) Math.round(-89.39946);

    public long getRefreshLatency()
    {
        return refreshLatency;
    }

    public int getPendingVisitsLimit()
    {
        return pendingVisitsLimit;
    }

    public boolean getWifiFilterEnabled()
    {
        return wifiFilterEnabled;
    }

    public int getMinimumEntropy()
    {
        return minimumEntropy;
    }

    public int getSignalStrengthThreshold()
    {
        return signalStrengthThreshold;
    }

    public VisitsClientConfig()
    {
        resetToDefaults();
    }

    /**
     * Restores every field to its default. The pending-visits and Wi-Fi filter defaults are
     * non-final statics, so their current values are read at call time. The minimumEntropy default
     * of 3 is a literal repeated in the builder constructor, so a change must be made in both
     * places.
     */
    public void resetToDefaults()
    {
        this.refreshLatency = DEFAULT_REFRESH_LATENCY;
        this.pendingVisitsLimit = DEFAULT_PENDING_VISITS_LIMIT;
        this.wifiFilterEnabled = DEFAULT_WIFI_FILTER_ENABLED;
        this.minimumEntropy = 3;
        this.signalStrengthThreshold = DEFAULT_SIGNAL_STRENGTH_THRESHOLD;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VisitsClientConfig that = (VisitsClientConfig) o;

        // Compares all five fields, the same set that hashCode mixes.
        if (refreshLatency != that.refreshLatency) return false;
        if (pendingVisitsLimit != that.pendingVisitsLimit) return false;
        if (wifiFilterEnabled != that.wifiFilterEnabled) return false;
        if (minimumEntropy != that.minimumEntropy) return false;
        if (signalStrengthThreshold != that.signalStrengthThreshold) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit latency into 32 bits. The default of 28,800,000 ms (8 hours) fits in
        // the low half, so the result starts at 28,800,000 before the other fields are mixed in.
        int result = (int) (refreshLatency ^ (refreshLatency >>> 32));
        result = 31 * result + pendingVisitsLimit;
        result = 31 * result + (wifiFilterEnabled ? 1 : 0);
        result = 31 * result + minimumEntropy;
        result = 31 * result + signalStrengthThreshold;
        return result;
    }

    @Override
    public String toString()
    {
        return "VisitsClientConfig{" +
                "refreshLatency=" + refreshLatency +
                ", pendingVisitsLimit=" + pendingVisitsLimit +
                ", wifiFilterEnabled=" + wifiFilterEnabled +
                ", minimumEntropy=" + minimumEntropy +
                ", signalStrengthThreshold=" + signalStrengthThreshold +
                "}";
    }

    /**
     * A null builder field means not set and takes the default, so passing null to a setter
     * restores that default. Values are not range-checked.
     */
    public VisitsClientConfig(VisitsClientConfigBuilder builder)
    {

        this.refreshLatency = builder.refreshLatency != null ?
                builder.refreshLatency :
                DEFAULT_REFRESH_LATENCY;

        this.pendingVisitsLimit = builder.pendingVisitsLimit != null ?
                builder.pendingVisitsLimit :
                DEFAULT_PENDING_VISITS_LIMIT;

        this.wifiFilterEnabled = builder.wifiFilterEnabled != null ?
                builder.wifiFilterEnabled :
                DEFAULT_WIFI_FILTER_ENABLED;

        this.minimumEntropy = builder.minimumEntropy != null ?
                builder.minimumEntropy :
                3;

        this.signalStrengthThreshold = builder.signalStrengthThreshold != null ?
                builder.signalStrengthThreshold :
                DEFAULT_SIGNAL_STRENGTH_THRESHOLD;

    }

    /**
     * Keeps optional overrides in boxed fields so that an unset value can be told apart from zero
     * or false. Each call to build() creates a new config from the current values.
     */
    public static class VisitsClientConfigBuilder
    {
        private Long refreshLatency;
        private Integer pendingVisitsLimit;
        private Boolean wifiFilterEnabled;
        private Integer minimumEntropy;
        private Integer signalStrengthThreshold;

        public VisitsClientConfigBuilder()
        {
        }

        public VisitsClientConfigBuilder setRefreshLatency(Long refreshLatency)
        {
            this.refreshLatency = refreshLatency;
            return this;
        }

        public VisitsClientConfigBuilder setMinimumEntropy(Integer minimumEntropy)
        {
            this.minimumEntropy = minimumEntropy;
            return this;
        }

        public VisitsClientConfigBuilder setSignalStrengthThreshold(
                Integer signalStrengthThreshold)
        {
            this.signalStrengthThreshold = signalStrengthThreshold;
            return this;
        }

        public VisitsClientConfigBuilder setPendingVisitsLimit(Integer pendingVisitsLimit)
        {
            this.pendingVisitsLimit = pendingVisitsLimit;
            return this;
        }

        public VisitsClientConfigBuilder setWifiFilterEnabled(
                Boolean wifiFilterEnabled)
        {
            this.wifiFilterEnabled = wifiFilterEnabled;
            return this;
        }

        public VisitsClientConfig build()
        {
            return new VisitsClientConfig(this);
        }
    }
}
