/*
 * Holds two millisecond durations, a maximum age for a recent scan and a fingerprint interval,
 * each defaulting to three minutes, plus a rounded threshold constant. The no-argument constructor
 * and the builder constructor both give unset values the same defaults.
 */
package com.nornera.android.location.detection;

import java.util.concurrent.TimeUnit;

public class FingerprintGeneratorConfig
{

    private long maxAgeRecentScan;

    private long fingerprintInterval;

    /**
     * The TimeUnit conversion gives 180000 ms; DEFAULT_FINGERPRINT_INTERVAL has the same value.
     */
    public static final long DEFAULT_MAX_AGE_RECENT_SCAN = TimeUnit.MINUTES.toMillis(3);

    /**
     * Math.round adds 0.5 and takes the floor, so -89.39946 becomes -88.89946 and then -89.
     */
    public static final int ROUNDED_THRESHOLD = (int) Math.round(-89.39946);

    public static final long DEFAULT_FINGERPRINT_INTERVAL = TimeUnit.MINUTES.toMillis(3);

    public FingerprintGeneratorConfig()
    {
        resetToDefaults();
    }

    public long getMaxAgeRecentScan()
    {
        return maxAgeRecentScan;
    }


    /**
     * Public, so any holder can put both durations back to their defaults in place.
     */
    public void resetToDefaults()
    {
        this.maxAgeRecentScan = DEFAULT_MAX_AGE_RECENT_SCAN;
        this.fingerprintInterval = DEFAULT_FINGERPRINT_INTERVAL;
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

        FingerprintGeneratorConfig that = (FingerprintGeneratorConfig) o;

        if (maxAgeRecentScan != that.maxAgeRecentScan)
        {
            return false;
        }
        return fingerprintInterval == that.fingerprintInterval;

    }

    @Override
    public int hashCode()
    {
        int result = (int) (maxAgeRecentScan ^ (maxAgeRecentScan >>> 32));
        result = 31 * result + (int) (fingerprintInterval ^ (fingerprintInterval >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "FingerprintGeneratorConfig{" +
                "maxAgeRecentScan=" + maxAgeRecentScan +
                ", fingerprintInterval=" + fingerprintInterval +
                '}';
    }

    /**
     * A null builder field falls back to its default; for example, setting only maxAgeRecentScan
     * to 60000 keeps fingerprintInterval at 180000.
     */
    public FingerprintGeneratorConfig(Builder builder)
    {
        this.maxAgeRecentScan = (builder.maxAgeRecentScan != null ? builder.maxAgeRecentScan : DEFAULT_MAX_AGE_RECENT_SCAN);
        this.fingerprintInterval = (builder.fingerprintInterval != null ? builder.fingerprintInterval : DEFAULT_FINGERPRINT_INTERVAL);
    }

    public static class Builder
    {
        private Long maxAgeRecentScan;

        private Long fingerprintInterval;

        public Builder setMaxAgeRecentScan(Long maxAgeRecentScan)
        {
            this.maxAgeRecentScan = maxAgeRecentScan;
            return this;
        }

        public Builder setFingerprintInterval(Long fingerprintInterval)
        {
            this.fingerprintInterval = fingerprintInterval;
            return this;
        }

        public FingerprintGeneratorConfig build()
        {
            return new FingerprintGeneratorConfig(this);
        }
    }
}
