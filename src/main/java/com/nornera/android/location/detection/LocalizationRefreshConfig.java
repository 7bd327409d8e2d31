package com.nornera.android.location.detection;

import java.util.concurrent.TimeUnit;

/**
 * Holds the timing for location refreshes: a refresh interval for custom events, a minimum
 * interval between localizations, a localization timeout, and a foreground refresh interval with a
 * switch that is off by default. All default durations are milliseconds taken from TimeUnit
 * conversions. The no-argument constructor goes through resetToDefaults, and the builder
 * constructor substitutes the same defaults for null fields, so the two paths agree unless only
 * one of them is edited.
 */
public class LocalizationRefreshConfig
{

    private long customEventLocationRefreshInterval;

    private long minLocalizationRefreshInterval;

    private long localizationTimeout;

    private long foregroundRefreshInterval;

    private boolean foregroundRefreshEnabled;

    /**
     * 60000 ms; DEFAULT_MIN_LOCALIZATION_REFRESH_INTERVAL has the same value.
     */
    public static final long DEFAULT_CUSTOM_EVENT_REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(1);

    /**
     * 30000 ms.
     */
    public static final long DEFAULT_LOCALIZATION_TIMEOUT = TimeUnit.SECONDS.toMillis(30);

    public static final long DEFAULT_MIN_LOCALIZATION_REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(1);

    /**
     * 1800000 ms, that is thirty minutes.
     */
    public static final long DEFAULT_FOREGROUND_REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(30);

    public long getCustomEventLocationRefreshInterval()
    {
        return customEventLocationRefreshInterval;
    }

    public long getMinLocalizationRefreshInterval()
    {
        return minLocalizationRefreshInterval;
    }

    public long getLocalizationTimeout()
    {
        return localizationTimeout;
    }

    public long getForegroundRefreshInterval()
    {
        return foregroundRefreshInterval;
    }

    public boolean isForegroundRefreshEnabled()
    {
        return foregroundRefreshEnabled;
    }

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

        LocalizationRefreshConfig that = (LocalizationRefreshConfig) o;

        if (customEventLocationRefreshInterval != that.customEventLocationRefreshInterval)
        {
            return false;
        }
        if (minLocalizationRefreshInterval != that.minLocalizationRefreshInterval)
        {
            return false;
        }
        if (localizationTimeout != that.localizationTimeout)
        {
            return false;
        }
        if (foregroundRefreshInterval != that.foregroundRefreshInterval)
        {
            return false;
        }
        // Every field, the boolean switch included, takes part in equality, and hashCode below
        // hashes the same five fields.
        return foregroundRefreshEnabled == that.foregroundRefreshEnabled;

    }

    /**
     * Resets all five fields in place and turns the foreground switch back to false.
     */
    protected void resetToDefaults()
    {
        this.customEventLocationRefreshInterval = DEFAULT_CUSTOM_EVENT_REFRESH_INTERVAL;
        this.minLocalizationRefreshInterval = DEFAULT_MIN_LOCALIZATION_REFRESH_INTERVAL;
        this.localizationTimeout = DEFAULT_LOCALIZATION_TIMEOUT;
        this.foregroundRefreshEnabled = false;
        this.foregroundRefreshInterval = DEFAULT_FOREGROUND_REFRESH_INTERVAL;
    }

    @Override
    public int hashCode()
    {
        // Each long is folded to an int by XOR of its upper and lower 32 bits before the usual
        // multiply-by-31 chaining.
        int result = (int) (customEventLocationRefreshInterval ^ (customEventLocationRefreshInterval >>> 32));
        result = 31 * result + (int) (minLocalizationRefreshInterval ^ (minLocalizationRefreshInterval >>> 32));
        result = 31 * result + (int) (localizationTimeout ^ (localizationTimeout >>> 32));
        result = 31 * result + (int) (foregroundRefreshInterval ^ (foregroundRefreshInterval >>> 32));
        result = 31 * result + (foregroundRefreshEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "LocalizationRefreshConfig{" +
                "customEventLocationRefreshInterval=" + customEventLocationRefreshInterval +
                ", minLocalizationRefreshInterval=" + minLocalizationRefreshInterval +
                ", localizationTimeout=" + localizationTimeout +
                ", foregroundRefreshInterval=" + foregroundRefreshInterval +
                ", foregroundRefreshEnabled=" + foregroundRefreshEnabled +
                '}';
    }

    /**
     * Null builder fields take the defaults; for example, a builder with only
     * setForegroundRefreshEnabled(true) gives 60000, 60000, 30000, true and 1800000.
     */
    private LocalizationRefreshConfig(Builder builder)
    {
        this.customEventLocationRefreshInterval = (builder.customEventLocationRefreshInterval != null ? builder.customEventLocationRefreshInterval : DEFAULT_CUSTOM_EVENT_REFRESH_INTERVAL);
        this.minLocalizationRefreshInterval = (builder.minLocalizationRefreshInterval != null ? builder.minLocalizationRefreshInterval : DEFAULT_MIN_LOCALIZATION_REFRESH_INTERVAL);
        this.localizationTimeout = (builder.localizationTimeout != null ? builder.localizationTimeout : DEFAULT_LOCALIZATION_TIMEOUT);
        // The Boolean is unboxed only when it is non-null, so an unset switch yields false rather
        // than an exception.
        this.foregroundRefreshEnabled = (builder.foregroundRefreshEnabled != null ? builder.foregroundRefreshEnabled : false);
        this.foregroundRefreshInterval = (builder.foregroundRefreshInterval != null ? builder.foregroundRefreshInterval : DEFAULT_FOREGROUND_REFRESH_INTERVAL);
    }

    public LocalizationRefreshConfig()
    {
        resetToDefaults();
    }

    /**
     * Uses boxed types so that null marks an unset field; setters return this for chaining, and
     * build may be called repeatedly.
     */
    public static class Builder
    {

        private Long customEventLocationRefreshInterval;

        private Long minLocalizationRefreshInterval;

        private Long localizationTimeout;

        private Long foregroundRefreshInterval;

        private Boolean foregroundRefreshEnabled;

        public Builder setCustomEventLocationRefreshInterval(Long customEventLocationRefreshInterval)
        {
            this.customEventLocationRefreshInterval = customEventLocationRefreshInterval;
            return this;
        }

        public Builder setMinLocalizationRefreshInterval(Long minLocalizationRefreshInterval)
        {
            this.minLocalizationRefreshInterval = minLocalizationRefreshInterval;
            return this;
        }

        public Builder setLocalizationTimeout(Long localizationTimeout)
        {
            this.localizationTimeout = localizationTimeout;
            return this;
        }

        public Builder setForegroundRefreshInterval(Long foregroundRefreshInterval)
        {
            this.foregroundRefreshInterval = foregroundRefreshInterval;
            return this;
        }

        /**
         * Passing null leaves the switch off in the built config.
         */
        public Builder setForegroundRefreshEnabled(Boolean foregroundRefreshEnabled)
        {
            this.foregroundRefreshEnabled = foregroundRefreshEnabled;
            return this;
        }

        public LocalizationRefreshConfig build()
        {
            return new LocalizationRefreshConfig(this);
        }
    }
}
