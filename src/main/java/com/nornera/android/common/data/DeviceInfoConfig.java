/*
 * Describes which kinds of device information should be collected, how often collection runs and
 * how many installed apps to sample. It is an immutable value object with fifteen boolean
 * switches, a sample size and a collection period. It is created either through the public
 * no-argument constructor, which takes every default, or from DeviceInfoConfigBuilder, whose null
 * fields fall back to the defaults. toBuilder copies every value back into a new builder, so a
 * caller can change a few settings and build a new config. The original config stays unchanged.
 */
package com.nornera.android.common.data;

import java.util.concurrent.TimeUnit;

public class DeviceInfoConfig
{

    /**
     * Fallbacks used when the builder holds null. Every switch defaults to true except the
     * installed-apps one.
     */
    private static final int defaultInstalledAppsSampleSize = 20;

    private static final boolean defaultDeviceInfoCollectionEnabled = true;

    private static final boolean defaultBatteryInfoCollectionEnabled = true;

    private static final boolean defaultConfigurationInfoCollectionEnabled = true;

    private static final boolean defaultDisplayInfoCollectionEnabled = true;

    private static final boolean defaultDrmInfoCollectionEnabled = true;

    private static final boolean defaultGeneralInfoCollectionEnabled = true;

    private static final boolean defaultHardwareInfoCollectionEnabled = true;

    /**
     * The only switch that defaults to false. Installed-app details are therefore off unless
     * enabled explicitly, even though the sample size has a default of 20.
     */
    private static final boolean defaultInstalledAppsInfoCollectionEnabled = false;

    private static final boolean defaultMemoryInfoCollectionEnabled = true;

    private static final boolean defaultStorageInfoCollectionEnabled = true;

    private static final boolean defaultNetworkInfoCollectionEnabled = true;

    private static final boolean defaultNfcInfoCollectionEnabled = true;

    private static final boolean defaultRingtoneInfoCollectionEnabled = true;

    private static final boolean defaultTelephonyInfoCollectionEnabled = true;

    private static final boolean defaultWallpaperInfoCollectionEnabled = true;

    /**
     * One day in milliseconds, 86,400,000. Builder values are stored as given, so callers must
     * also pass milliseconds.
     */
    private static final long defaultCollectionPeriod = TimeUnit.DAYS.toMillis( 1 );

    /**
     * Stored without range checks; zero or negative values from the builder are kept as given.
     */
    private final int installedAppsSampleSize;

    /**
     * The collection interval in milliseconds when the default is used. There is no lower bound,
     * so a builder value of 0 is stored as 0.
     */
    private final long collectionPeriod;

    // General
    private final boolean deviceInfoCollectionEnabled;
    /**
     * The switches below are grouped by the comment headers; each is independent and read through
     * its own getter.
     */
    private final boolean batteryInfoCollectionEnabled;
    private final boolean configurationInfoCollectionEnabled;
    private final boolean displayInfoCollectionEnabled;
    private final boolean drmInfoCollectionEnabled;
    private final boolean generalInfoCollectionEnabled;
    private final boolean hardwareInfoCollectionEnabled;

    // Apps
    private final boolean installedAppsInfoCollectionEnabled;

    // Media
    private final boolean memoryInfoCollectionEnabled;
    private final boolean storageInfoCollectionEnabled;

    // Connectivity
    private final boolean networkInfoCollectionEnabled;
    private final boolean nfcInfoCollectionEnabled;

    // Telephone
    private final boolean ringtoneInfoCollectionEnabled;
    private final boolean telephonyInfoCollectionEnabled;

    // Wallpaper
    private final boolean wallpaperInfoCollectionEnabled;

    /**
     * This constructor is public, unlike the private constructor of the other builder-based
     * configs, so it can be called with any builder directly. Each field takes the builder value
     * when it is non-null and the default otherwise, so a fresh builder gives the same state as
     * the no-argument constructor.
     */
    public DeviceInfoConfig( DeviceInfoConfigBuilder builder )
    {
        // Unboxing happens only after the null check, so an unset field never throws.
        this.installedAppsSampleSize = builder.installedAppsSampleSize != null ? builder.installedAppsSampleSize : defaultInstalledAppsSampleSize;
        this.collectionPeriod = builder.collectionPeriod != null ? builder.collectionPeriod : defaultCollectionPeriod;
        this.deviceInfoCollectionEnabled = builder.deviceInfoCollectionEnabled != null ? builder.deviceInfoCollectionEnabled : defaultDeviceInfoCollectionEnabled;
        this.batteryInfoCollectionEnabled =
                builder.batteryInfoCollectionEnabled != null ? builder.batteryInfoCollectionEnabled : defaultBatteryInfoCollectionEnabled;
        this.configurationInfoCollectionEnabled =
                builder.configurationInfoCollectionEnabled != null ? builder.configurationInfoCollectionEnabled : defaultConfigurationInfoCollectionEnabled;
        this.displayInfoCollectionEnabled =
                builder.displayInfoCollectionEnabled != null ? builder.displayInfoCollectionEnabled : defaultDisplayInfoCollectionEnabled;
        this.drmInfoCollectionEnabled = builder.drmInfoCollectionEnabled != null ? builder.drmInfoCollectionEnabled : defaultDrmInfoCollectionEnabled;
        this.generalInfoCollectionEnabled =
                builder.generalInfoCollectionEnabled != null ? builder.generalInfoCollectionEnabled : defaultGeneralInfoCollectionEnabled;
        this.hardwareInfoCollectionEnabled =
                builder.hardwareInfoCollectionEnabled != null ? builder.hardwareInfoCollectionEnabled : defaultHardwareInfoCollectionEnabled;
        // Here an unset value falls back to false. For every other switch in this constructor, an
        // unset value falls back to true.
        this.installedAppsInfoCollectionEnabled =
                builder.installedAppsInfoCollectionEnabled != null ? builder.installedAppsInfoCollectionEnabled : defaultInstalledAppsInfoCollectionEnabled;
        this.memoryInfoCollectionEnabled = builder.memoryInfoCollectionEnabled != null ? builder.memoryInfoCollectionEnabled : defaultMemoryInfoCollectionEnabled;
        this.storageInfoCollectionEnabled =
                builder.storageInfoCollectionEnabled != null ? builder.storageInfoCollectionEnabled : defaultStorageInfoCollectionEnabled;
        this.networkInfoCollectionEnabled =
                builder.networkInfoCollectionEnabled != null ? builder.networkInfoCollectionEnabled : defaultNetworkInfoCollectionEnabled;
        this.nfcInfoCollectionEnabled = builder.nfcInfoCollectionEnabled != null ? builder.nfcInfoCollectionEnabled : defaultNfcInfoCollectionEnabled;
        this.ringtoneInfoCollectionEnabled =
                builder.ringtoneInfoCollectionEnabled != null ? builder.ringtoneInfoCollectionEnabled : defaultRingtoneInfoCollectionEnabled;
        this.telephonyInfoCollectionEnabled =
                builder.telephonyInfoCollectionEnabled != null ? builder.telephonyInfoCollectionEnabled : defaultTelephonyInfoCollectionEnabled;
        this.wallpaperInfoCollectionEnabled =
                builder.wallpaperInfoCollectionEnabled != null ? builder.wallpaperInfoCollectionEnabled : defaultWallpaperInfoCollectionEnabled;
    }


    /**
     * Returns the builder value, or 20 when none was given.
     */
    public int getInstalledAppsSampleSize()
    {
        return installedAppsSampleSize;
    }

    /**
     * Returns the period in milliseconds: the builder value as given, or 86,400,000 by default.
     */
    public long getCollectionPeriod()
    {
        return collectionPeriod;
    }

    /**
     * Each switch getter below returns its stored flag. Apart from the installed-apps flag, a
     * default-built config answers true to every one.
     */
    public boolean isDeviceInfoCollectionEnabled()
    {
        return deviceInfoCollectionEnabled;
    }

    public boolean isBatteryInfoCollectionEnabled()
    {
        return batteryInfoCollectionEnabled;
    }

    public boolean isConfigurationInfoCollectionEnabled()
    {
        return configurationInfoCollectionEnabled;
    }

    /**
     * Two configs are equal when they have the exact same runtime class and all seventeen fields
     * match. The sample size and period are compared first, then the switches in declaration
     * order. getClass rules out equality with a subclass instance.
     */
    @Override
    public boolean equals( Object o )
    {
        if( this == o )
        {
            return true;
        }
        if( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        DeviceInfoConfig that = ( DeviceInfoConfig ) o;

        // The first differing field ends the comparison early with false.
        if( installedAppsSampleSize != that.installedAppsSampleSize )
        {
            return false;
        }
        if( collectionPeriod != that.collectionPeriod )
        {
            return false;
        }
        if( deviceInfoCollectionEnabled != that.deviceInfoCollectionEnabled )
        {
            return false;
        }
        if( batteryInfoCollectionEnabled != that.batteryInfoCollectionEnabled )
        {
            return false;
        }
        if( configurationInfoCollectionEnabled != that.configurationInfoCollectionEnabled )
        {
            return false;
        }
        if( displayInfoCollectionEnabled != that.displayInfoCollectionEnabled )
        {
            return false;
        }
        if( drmInfoCollectionEnabled != that.drmInfoCollectionEnabled )
        {
            return false;
        }
        if( generalInfoCollectionEnabled != that.generalInfoCollectionEnabled )
        {
            return false;
        }
        if( hardwareInfoCollectionEnabled != that.hardwareInfoCollectionEnabled )
        {
            return false;
        }
        if( installedAppsInfoCollectionEnabled != that.installedAppsInfoCollectionEnabled )
        {
            return false;
        }
        if( memoryInfoCollectionEnabled != that.memoryInfoCollectionEnabled )
        {
            return false;
        }
        if( storageInfoCollectionEnabled != that.storageInfoCollectionEnabled )
        {
            return false;
        }
        if( networkInfoCollectionEnabled != that.networkInfoCollectionEnabled )
        {
            return false;
        }
        if( nfcInfoCollectionEnabled != that.nfcInfoCollectionEnabled )
        {
            return false;
        }
        if( ringtoneInfoCollectionEnabled != that.ringtoneInfoCollectionEnabled )
        {
            return false;
        }
        if( telephonyInfoCollectionEnabled != that.telephonyInfoCollectionEnabled )
        {
            return false;
        }
        // The last switch is returned directly as the result.
        return wallpaperInfoCollectionEnabled == that.wallpaperInfoCollectionEnabled;

    }

    public boolean isDisplayInfoCollectionEnabled()
    {
        return displayInfoCollectionEnabled;
    }

    public boolean isDrmInfoCollectionEnabled()
    {
        return drmInfoCollectionEnabled;
    }

    public boolean isGeneralInfoCollectionEnabled()
    {
        return generalInfoCollectionEnabled;
    }

    /**
     * Combines all seventeen fields in the same order as equals, so equal configs get equal
     * hashes. Multiplication by 31 may overflow and wrap.
     */
    @Override
    public int hashCode()
    {
        // Starting from the sample size means the default seed is 20.
        int result = installedAppsSampleSize;
        // The period's high 32 bits are XOR-ed into its low bits. With the defaults, 86,400,000 is
        // below 2^32 and passes through unchanged, so the step gives 31*20+86,400,000 =
        // 86,400,620.
        result = 31 * result + ( int ) ( collectionPeriod ^ ( collectionPeriod >>> 32 ) );
        // Each switch adds 1 for true and 0 for false after the running value is multiplied by 31.
        result = 31 * result + ( deviceInfoCollectionEnabled ? 1 : 0 );
        result = 31 * result + ( batteryInfoCollectionEnabled ? 1 : 0 );
        result = 31 * result + ( configurationInfoCollectionEnabled ? 1 : 0 );
        result = 31 * result + ( displayInfoCollectionEnabled ? 1 : 0 );
        result = 31 * result + ( drmInfoCollectionEnabled ? 1 : 0 );
        result = 31 * result + ( generalInfoCollectionEnabled ? 1 : 0 );
        result = 31 * result + ( hardwareInfoCollectionEnabled ? 1 : 0 );
        result = 31 * result + ( installedAppsInfoCollectionEnabled ? 1 : 0 );
        result = 31 * result + ( memoryInfoCollectionEnabled ? 1 : 0 );
        result = 31 * result + ( storageInfoCollectionEnabled ? 1 : 0 );
        result = 31 * result + ( networkInfoCollectionEnabled ? 1 : 0 );
        result = 31 * result + ( nfcInfoCollectionEnabled ? 1 : 0 );
        result = 31 * result + ( ringtoneInfoCollectionEnabled ? 1 : 0 );
        result = 31 * result + ( telephonyInfoCollectionEnabled ? 1 : 0 );
        result = 31 * result + ( wallpaperInfoCollectionEnabled ? 1 : 0 );
        return result;
    }

    public boolean isHardwareInfoCollectionEnabled()
    {
        return hardwareInfoCollectionEnabled;
    }

    public boolean isInstalledAppsInfoCollectionEnabled()
    {
        return installedAppsInfoCollectionEnabled;
    }

    public boolean isMemoryInfoCollectionEnabled()
    {
        return memoryInfoCollectionEnabled;
    }

    public boolean isStorageInfoCollectionEnabled()
    {
        return storageInfoCollectionEnabled;
    }

    public boolean isNetworkInfoCollectionEnabled()
    {
        return networkInfoCollectionEnabled;
    }

    public boolean isNfcInfoCollectionEnabled()
    {
        return nfcInfoCollectionEnabled;
    }

    public boolean isRingtoneInfoCollectionEnabled()
    {
        return ringtoneInfoCollectionEnabled;
    }

    public boolean isTelephonyInfoCollectionEnabled()
    {
        return telephonyInfoCollectionEnabled;
    }

    public boolean isWallpaperInfoCollectionEnabled()
    {
        return wallpaperInfoCollectionEnabled;
    }

    /**
     * Copies all seventeen current values into a new builder. Every primitive is autoboxed to a
     * non-null value, so nothing reverts to a default. Calling build on the result without further
     * changes yields a config equal to this one.
     */
    public DeviceInfoConfigBuilder toBuilder()
    {
        // The setters are chained in a different order from the fields. Order does not matter,
        // because each setter writes only its own field.
        return new DeviceInfoConfigBuilder()
                .setStorageInfoCollectionEnabled( storageInfoCollectionEnabled )
                .setNfcInfoCollectionEnabled( nfcInfoCollectionEnabled )
                .setNetworkInfoCollectionEnabled( networkInfoCollectionEnabled )
                .setMemoryInfoCollectionEnabled( memoryInfoCollectionEnabled )
                .setInstalledAppsSampleSize( installedAppsSampleSize )
                .setInstalledAppsInfoCollectionEnabled( installedAppsInfoCollectionEnabled )
                .setHardwareInfoCollectionEnabled( hardwareInfoCollectionEnabled )
                .setGeneralInfoCollectionEnabled( generalInfoCollectionEnabled )
                .setDrmInfoCollectionEnabled( drmInfoCollectionEnabled )
                .setDisplayInfoCollectionEnabled( displayInfoCollectionEnabled )
                .setDeviceInfoCollectionEnabled( deviceInfoCollectionEnabled )
                .setConfigurationInfoCollectionEnabled( configurationInfoCollectionEnabled )
                .setBatteryInfoCollectionEnabled( batteryInfoCollectionEnabled )
                .setRingtoneInfoCollectionEnabled( ringtoneInfoCollectionEnabled )
                .setCollectionPeriod( collectionPeriod )
                .setTelephonyInfoCollectionEnabled( telephonyInfoCollectionEnabled )
                .setWallpaperInfoCollectionEnabled( wallpaperInfoCollectionEnabled );
    }

    /**
     * Prints every field by name in declaration order.
     */
    @Override
    public String toString()
    {
        return "DeviceInfoConfig{" +
               "installedAppsSampleSize=" + installedAppsSampleSize +
               ", collectionPeriod=" + collectionPeriod +
               ", deviceInfoCollectionEnabled=" + deviceInfoCollectionEnabled +
               ", batteryInfoCollectionEnabled=" + batteryInfoCollectionEnabled +
               ", configurationInfoCollectionEnabled=" + configurationInfoCollectionEnabled +
               ", displayInfoCollectionEnabled=" + displayInfoCollectionEnabled +
               ", drmInfoCollectionEnabled=" + drmInfoCollectionEnabled +
               ", generalInfoCollectionEnabled=" + generalInfoCollectionEnabled +
               ", hardwareInfoCollectionEnabled=" + hardwareInfoCollectionEnabled +
               ", installedAppsInfoCollectionEnabled=" + installedAppsInfoCollectionEnabled +
               ", memoryInfoCollectionEnabled=" + memoryInfoCollectionEnabled +
               ", storageInfoCollectionEnabled=" + storageInfoCollectionEnabled +
               ", networkInfoCollectionEnabled=" + networkInfoCollectionEnabled +
               ", nfcInfoCollectionEnabled=" + nfcInfoCollectionEnabled +
               ", ringtoneInfoCollectionEnabled=" + ringtoneInfoCollectionEnabled +
               ", telephonyInfoCollectionEnabled=" + telephonyInfoCollectionEnabled +
               ", wallpaperInfoCollectionEnabled=" + wallpaperInfoCollectionEnabled +
               '}';
    }

    /**
     * Sets each field directly from its default, giving the same state as building from an empty
     * builder.
     */
    public DeviceInfoConfig()
    {
        installedAppsSampleSize = defaultInstalledAppsSampleSize;
        collectionPeriod = defaultCollectionPeriod;
        deviceInfoCollectionEnabled = defaultDeviceInfoCollectionEnabled;
        batteryInfoCollectionEnabled = defaultBatteryInfoCollectionEnabled;
        configurationInfoCollectionEnabled = defaultConfigurationInfoCollectionEnabled;
        displayInfoCollectionEnabled = defaultDisplayInfoCollectionEnabled;
        drmInfoCollectionEnabled = defaultDrmInfoCollectionEnabled;
        generalInfoCollectionEnabled = defaultGeneralInfoCollectionEnabled;
        hardwareInfoCollectionEnabled = defaultHardwareInfoCollectionEnabled;
        installedAppsInfoCollectionEnabled = defaultInstalledAppsInfoCollectionEnabled;
        memoryInfoCollectionEnabled = defaultMemoryInfoCollectionEnabled;
        storageInfoCollectionEnabled = defaultStorageInfoCollectionEnabled;
        networkInfoCollectionEnabled = defaultNetworkInfoCollectionEnabled;
        nfcInfoCollectionEnabled = defaultNfcInfoCollectionEnabled;
        ringtoneInfoCollectionEnabled = defaultRingtoneInfoCollectionEnabled;
        telephonyInfoCollectionEnabled = defaultTelephonyInfoCollectionEnabled;
        wallpaperInfoCollectionEnabled = defaultWallpaperInfoCollectionEnabled;
    }

    /**
     * A mutable builder whose setters return this, so calls can be chained. Fields are boxed, so
     * null means "use the default".
     */
    public static class DeviceInfoConfigBuilder
    {
        /**
         * An Integer, so an unset value can be told apart from 0.
         */
        private Integer installedAppsSampleSize;

        /**
         * A Long, so an unset value can be told apart from 0. The value is stored in milliseconds
         * without conversion.
         */
        private Long collectionPeriod;

        private Boolean deviceInfoCollectionEnabled;

        private Boolean batteryInfoCollectionEnabled;

        private Boolean configurationInfoCollectionEnabled;

        private Boolean displayInfoCollectionEnabled;

        private Boolean drmInfoCollectionEnabled;

        private Boolean generalInfoCollectionEnabled;

        private Boolean hardwareInfoCollectionEnabled;

        private Boolean installedAppsInfoCollectionEnabled;

        private Boolean memoryInfoCollectionEnabled;

        private Boolean storageInfoCollectionEnabled;

        private Boolean networkInfoCollectionEnabled;

        private Boolean nfcInfoCollectionEnabled;

        private Boolean ringtoneInfoCollectionEnabled;

        private Boolean telephonyInfoCollectionEnabled;

        private Boolean wallpaperInfoCollectionEnabled;

        /**
         * Passing null clears an earlier value, so build falls back to the default of 20.
         */
        public DeviceInfoConfigBuilder setInstalledAppsSampleSize( Integer installedAppsSampleSize )
        {
            this.installedAppsSampleSize = installedAppsSampleSize;
            return this;
        }

        public DeviceInfoConfigBuilder setBatteryInfoCollectionEnabled( Boolean batteryInfoCollectionEnabled )
        {
            this.batteryInfoCollectionEnabled = batteryInfoCollectionEnabled;
            return this;
        }

        public DeviceInfoConfigBuilder setConfigurationInfoCollectionEnabled( Boolean configurationInfoCollectionEnabled )
        {
            this.configurationInfoCollectionEnabled = configurationInfoCollectionEnabled;
            return this;
        }

        public DeviceInfoConfigBuilder setDisplayInfoCollectionEnabled( Boolean displayInfoCollectionEnabled )
        {
            this.displayInfoCollectionEnabled = displayInfoCollectionEnabled;
            return this;
        }

        public DeviceInfoConfigBuilder setDrmInfoCollectionEnabled( Boolean drmInfoCollectionEnabled )
        {
            this.drmInfoCollectionEnabled = drmInfoCollectionEnabled;
            return this;
        }

        public DeviceInfoConfigBuilder setGeneralInfoCollectionEnabled( Boolean generalInfoCollectionEnabled )
        {
            this.generalInfoCollectionEnabled = generalInfoCollectionEnabled;
            return this;
        }

        public DeviceInfoConfigBuilder setHardwareInfoCollectionEnabled( Boolean hardwareInfoCollectionEnabled )
        {
            this.hardwareInfoCollectionEnabled = hardwareInfoCollectionEnabled;
            return this;
        }

        /**
         * Must be set to true to enable installed-app collection, because unset falls back to
         * false.
         */
        public DeviceInfoConfigBuilder setInstalledAppsInfoCollectionEnabled( Boolean installedAppsInfoCollectionEnabled )
        {
            this.installedAppsInfoCollectionEnabled = installedAppsInfoCollectionEnabled;
            return this;
        }

        public DeviceInfoConfigBuilder setMemoryInfoCollectionEnabled( Boolean memoryInfoCollectionEnabled )
        {
            this.memoryInfoCollectionEnabled = memoryInfoCollectionEnabled;
            return this;
        }

        public DeviceInfoConfigBuilder setStorageInfoCollectionEnabled( Boolean storageInfoCollectionEnabled )
        {
            this.storageInfoCollectionEnabled = storageInfoCollectionEnabled;
            return this;
        }

        public DeviceInfoConfigBuilder setNetworkInfoCollectionEnabled( Boolean networkInfoCollectionEnabled )
        {
            this.networkInfoCollectionEnabled = networkInfoCollectionEnabled;
            return this;
        }

        public DeviceInfoConfigBuilder setNfcInfoCollectionEnabled( Boolean nfcInfoCollectionEnabled )
        {
            this.nfcInfoCollectionEnabled = nfcInfoCollectionEnabled;
            return this;
        }

        public DeviceInfoConfigBuilder setRingtoneInfoCollectionEnabled( Boolean ringtoneInfoCollectionEnabled )
        {
            this.ringtoneInfoCollectionEnabled = ringtoneInfoCollectionEnabled;
            return this;
        }

        public DeviceInfoConfigBuilder setTelephonyInfoCollectionEnabled( Boolean telephonyInfoCollectionEnabled )
        {
            this.telephonyInfoCollectionEnabled = telephonyInfoCollectionEnabled;
            return this;
        }

        public DeviceInfoConfigBuilder setWallpaperInfoCollectionEnabled( Boolean wallpaperInfoCollectionEnabled )
        {
            this.wallpaperInfoCollectionEnabled = wallpaperInfoCollectionEnabled;
            return this;
        }

        /**
         * The value is expected in milliseconds; no range check is made.
         */
        public DeviceInfoConfigBuilder setCollectionPeriod( Long collectionPeriod )
        {
            this.collectionPeriod = collectionPeriod;
            return this;
        }

        public DeviceInfoConfigBuilder setDeviceInfoCollectionEnabled( Boolean deviceInfoCollectionEnabled )
        {
            this.deviceInfoCollectionEnabled = deviceInfoCollectionEnabled;
            return this;
        }

        /**
         * Each call creates a new config from the builder's current values. The builder can be
         * changed and reused afterwards.
         */
        public DeviceInfoConfig build()
        {
            return new DeviceInfoConfig( this );
        }
    }

}
