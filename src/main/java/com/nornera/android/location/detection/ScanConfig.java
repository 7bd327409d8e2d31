/*
 * Holds scan settings: on/off switches for the GPS and network providers, Bluetooth, Wi-Fi
 * location, activity recognition and fused location, and timeouts for GPS, Wi-Fi, Bluetooth and
 * activity-recognition scans. By default only the network provider and fused location are enabled,
 * and the timeouts are 15000, 15000, 10000 and 15000 ms. The class is final and has no setters;
 * values come from the no-argument constructor via resetToDefaults, or from Builder, which applies
 * the same defaults to null fields. equals and hashCode cover all ten fields.
 */
package com.nornera.android.location.detection;

import java.util.concurrent.TimeUnit;

public final class ScanConfig
{

    /**
     * Paired with gpsProviderEnabled; its default, like those of the other timeouts, is given in
     * milliseconds.
     */
    private long gpsScanTimeout;

    private boolean gpsProviderEnabled;

    private boolean networkProviderEnabled;

    private long wifiScanTimeout;

    private long bluetoothScanTimeout;

    private boolean bluetoothEnabled;

    private boolean wifiLocationEnabled;

    private boolean activityRecognitionEnabled;

    private long activityRecognitionScanTimeout;

    private boolean fusedLocationEnabled;

    /**
     * 15 seconds is 15000 ms; the Wi-Fi and activity-recognition defaults have the same value,
     * while Bluetooth uses 10000 ms.
     */
    public static final long DEFAULT_GPS_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(15);

    public static final long DEFAULT_WIFI_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(15);

    public static final long DEFAULT_BLUETOOTH_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(10);

    public static final long DEFAULT_ACTIVITY_RECOGNITION_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(15);

    public boolean isGpsProviderEnabled()
    {
        return gpsProviderEnabled;
    }

    public boolean isNetworkProviderEnabled()
    {
        return networkProviderEnabled;
    }

    public boolean isBluetoothEnabled()
    {
        return bluetoothEnabled;
    }

    public long getWifiScanTimeout()
    {
        return wifiScanTimeout;
    }

    public long getBluetoothScanTimeout()
    {
        return bluetoothScanTimeout;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        // Uses getClass rather than instanceof; because the class is final, the two behave the
        // same here.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ScanConfig that = (ScanConfig) o;

        // Compares all ten fields one by one and returns false at the first difference.
        if (gpsScanTimeout != that.gpsScanTimeout)
        {
            return false;
        }
        if (gpsProviderEnabled != that.gpsProviderEnabled)
        {
            return false;
        }
        if (networkProviderEnabled != that.networkProviderEnabled)
        {
            return false;
        }
        if (wifiScanTimeout != that.wifiScanTimeout)
        {
            return false;
        }
        if (bluetoothScanTimeout != that.bluetoothScanTimeout)
        {
            return false;
        }
        if (bluetoothEnabled != that.bluetoothEnabled)
        {
            return false;
        }
        if (wifiLocationEnabled != that.wifiLocationEnabled)
        {
            return false;
        }
        if (activityRecognitionEnabled != that.activityRecognitionEnabled)
        {
            return false;
        }
        if (activityRecognitionScanTimeout != that.activityRecognitionScanTimeout)
        {
            return false;
        }
        return fusedLocationEnabled == that.fusedLocationEnabled;

    }

    public long getGpsScanTimeout()
    {
        return gpsScanTimeout;
    }

    public boolean isWifiLocationEnabled()
    {
        return wifiLocationEnabled;
    }

    public boolean isActivityRecognitionEnabled()
    {
        return activityRecognitionEnabled;
    }

    public long getActivityRecognitionScanTimeout()
    {
        return activityRecognitionScanTimeout;
    }

    public boolean isFusedLocationEnabled()
    {
        return fusedLocationEnabled;
    }

    /**
     * Protected and in place: resets all ten fields, leaving the network provider and fused
     * location on and every other switch off.
     */
    protected void resetToDefaults()
    {
        this.wifiScanTimeout = DEFAULT_WIFI_SCAN_TIMEOUT;
        this.gpsScanTimeout = DEFAULT_GPS_SCAN_TIMEOUT;
        this.networkProviderEnabled = true;
        this.gpsProviderEnabled = false;
        this.wifiLocationEnabled = false;
        this.bluetoothScanTimeout = DEFAULT_BLUETOOTH_SCAN_TIMEOUT;
        this.bluetoothEnabled = false;
        this.activityRecognitionEnabled = false;
        this.activityRecognitionScanTimeout = DEFAULT_ACTIVITY_RECOGNITION_SCAN_TIMEOUT;
        this.fusedLocationEnabled = true;
    }

    @Override
    public int hashCode()
    {
        // Booleans contribute 1 or 0, and each long is folded by XOR of its two 32-bit halves, in
        // the same field order as equals.
        int result = (int) (gpsScanTimeout ^ (gpsScanTimeout >>> 32));
        result = 31 * result + (gpsProviderEnabled ? 1 : 0);
        result = 31 * result + (networkProviderEnabled ? 1 : 0);
        result = 31 * result + (int) (wifiScanTimeout ^ (wifiScanTimeout >>> 32));
        result = 31 * result + (int) (bluetoothScanTimeout ^ (bluetoothScanTimeout >>> 32));
        result = 31 * result + (bluetoothEnabled ? 1 : 0);
        result = 31 * result + (wifiLocationEnabled ? 1 : 0);
        result = 31 * result + (activityRecognitionEnabled ? 1 : 0);
        result = 31 * result + (int) (activityRecognitionScanTimeout ^ (activityRecognitionScanTimeout >>> 32));
        result = 31 * result + (fusedLocationEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "ScanConfig{" +
                "gpsScanTimeout=" + gpsScanTimeout +
                ", gpsProviderEnabled=" + gpsProviderEnabled +
                ", networkProviderEnabled=" + networkProviderEnabled +
                ", wifiScanTimeout=" + wifiScanTimeout +
                ", bluetoothScanTimeout=" + bluetoothScanTimeout +
                ", bluetoothEnabled=" + bluetoothEnabled +
                ", wifiLocationEnabled=" + wifiLocationEnabled +
                ", activityRecognitionEnabled=" + activityRecognitionEnabled +
                ", activityRecognitionScanTimeout=" + activityRecognitionScanTimeout +
                ", fusedLocationEnabled=" + fusedLocationEnabled +
                '}';
    }

    /**
     * A null builder field takes the default that matches resetToDefaults; for example, a builder
     * with only setGpsProviderEnabled(true) gives the GPS, network and fused switches on, the
     * others off, and timeouts of 15000, 15000, 10000 and 15000 ms. Keep these literals in step
     * with resetToDefaults.
     */
    private ScanConfig(Builder builder)
    {
        this.gpsScanTimeout = (builder.gpsScanTimeout != null ? builder.gpsScanTimeout : DEFAULT_GPS_SCAN_TIMEOUT);
        // Boolean values are unboxed only after the null check, so an unset switch never throws
        // here.
        this.gpsProviderEnabled = (builder.gpsProviderEnabled != null ? builder.gpsProviderEnabled : false);
        this.networkProviderEnabled = (builder.networkProviderEnabled != null ? builder.networkProviderEnabled : true);
        this.wifiScanTimeout = (builder.wifiScanTimeout != null ? builder.wifiScanTimeout : DEFAULT_WIFI_SCAN_TIMEOUT);
        this.bluetoothScanTimeout = (builder.bluetoothScanTimeout != null ? builder.bluetoothScanTimeout : DEFAULT_BLUETOOTH_SCAN_TIMEOUT);
        this.bluetoothEnabled = (builder.bluetoothEnabled != null ? builder.bluetoothEnabled : false);
        this.wifiLocationEnabled = (builder.wifiLocationEnabled != null ? builder.wifiLocationEnabled : false);
        this.activityRecognitionEnabled = (builder.activityRecognitionEnabled != null ? builder.activityRecognitionEnabled : false);
        this.activityRecognitionScanTimeout = (builder.activityRecognitionScanTimeout != null ? builder.activityRecognitionScanTimeout : DEFAULT_ACTIVITY_RECOGNITION_SCAN_TIMEOUT);
        this.fusedLocationEnabled = (builder.fusedLocationEnabled != null ? builder.fusedLocationEnabled : true);
    }

    public ScanConfig()
    {
        resetToDefaults();
    }

    /**
     * Boxed fields mark unset values with null; each setter returns the builder for chaining, and
     * setting null undoes an earlier call.
     */
    public static class Builder
    {

        private Long gpsScanTimeout;

        private Boolean gpsProviderEnabled;

        private Boolean networkProviderEnabled;

        private Long wifiScanTimeout;

        private Long bluetoothScanTimeout;

        private Boolean bluetoothEnabled;

        private Boolean wifiLocationEnabled;

        private Boolean activityRecognitionEnabled;

        private Long activityRecognitionScanTimeout;

        private Boolean fusedLocationEnabled;

        public Builder setGpsScanTimeout(Long gpsScanTimeout)
        {
            this.gpsScanTimeout = gpsScanTimeout;
            return this;
        }

        /**
         * Passing false is the way to turn off the network provider, which is on by default;
         * setFusedLocationEnabled works the same way for fused location.
         */
        public Builder setNetworkProviderEnabled(Boolean networkProviderEnabled)
        {
            this.networkProviderEnabled = networkProviderEnabled;
            return this;
        }

        public Builder setBluetoothScanTimeout(Long bluetoothScanTimeout)
        {
            this.bluetoothScanTimeout = bluetoothScanTimeout;
            return this;
        }

        public Builder setWifiLocationEnabled(Boolean wifiLocationEnabled)
        {
            this.wifiLocationEnabled = wifiLocationEnabled;
            return this;
        }

        public Builder setActivityRecognitionEnabled(Boolean activityRecognitionEnabled)
        {
            this.activityRecognitionEnabled = activityRecognitionEnabled;
            return this;
        }

        public Builder setGpsProviderEnabled(Boolean gpsProviderEnabled)
        {
            this.gpsProviderEnabled = gpsProviderEnabled;
            return this;
        }

        public Builder setWifiScanTimeout(Long wifiScanTimeout)
        {
            this.wifiScanTimeout = wifiScanTimeout;
            return this;
        }

        public Builder setBluetoothEnabled(Boolean bluetoothEnabled)
        {
            this.bluetoothEnabled = bluetoothEnabled;
            return this;
        }

        public Builder setActivityRecognitionScanTimeout(Long activityRecognitionScanTimeout)
        {
            this.activityRecognitionScanTimeout = activityRecognitionScanTimeout;
            return this;
        }

        public Builder setFusedLocationEnabled(Boolean fusedLocationEnabled)
        {
            this.fusedLocationEnabled = fusedLocationEnabled;
            return this;
        }

        /**
         * Makes a new ScanConfig from the current builder state each time it is called.
         */
        public ScanConfig build()
        {
            return new ScanConfig(this);
        }
    }
}
