/*
 * Holds the switches that tell DeviceInfoCollector.create which of fourteen sources to query, plus
 * how many installed apps to sample. Callers fill a Builder, whose flags all start false, and
 * build passes it to the constructor, which copies everything into final fields. The sample size
 * is the only value with a fallback: a null builder value becomes
 * DEFAULT_INSTALLED_APPS_SAMPLE_SIZE at construction. equals, hashCode and toString cover all
 * fifteen values, so two options built with the same settings compare equal.
 */
package com.nornera.android.common.data;

public class DeviceInfoCollectorOptions
{
    /**
     * Package-private and not final, so code in this package can change it; it is read only when
     * an options object is constructed, so a change affects later builds but not existing
     * instances.
     */
    static int DEFAULT_INSTALLED_APPS_SAMPLE_SIZE = 20;

    /**
     * Each flag starts false in the Builder, so an options object built with no setter calls makes
     * create skip every source.
     */
    private final boolean collectBatteryInfo;
    private final boolean collectConfigurationInfo;
    private final boolean collectDisplayInfo;
    private final boolean collectDrmInfo;
    private final boolean collectGeneralInfo;
    private final boolean collectHardwareInfo;
    private final boolean collectInstalledAppsInfo;
    private final boolean collectMemoryInfo;
    private final boolean collectStorageInfo;
    private final boolean collectNetworkInfo;
    private final boolean collectNfcInfo;
    private final boolean collectRingtoneInfo;
    private final boolean collectTelephonyInfo;
    private final boolean collectWallpaperInfo;
    /**
     * Always set after construction: the builder's value when given, otherwise the default; any
     * Integer, including 0 or a negative, is kept as given.
     */
    private final int installedAppsSampleSize;

    /**
     * Public, so options can also be made straight from a Builder without calling build; both
     * paths run this same copy.
     */
    public DeviceInfoCollectorOptions(DeviceInfoCollectorOptions.Builder builder)
    {
        this.collectBatteryInfo = builder.collectBatteryInfo;
        this.collectConfigurationInfo = builder.collectConfigurationInfo;
        this.collectDisplayInfo = builder.collectDisplayInfo;
        this.collectDrmInfo = builder.collectDrmInfo;
        this.collectGeneralInfo = builder.collectGeneralInfo;
        this.collectHardwareInfo = builder.collectHardwareInfo;
        this.collectInstalledAppsInfo = builder.collectInstalledAppsInfo;
        this.collectMemoryInfo = builder.collectMemoryInfo;
        this.collectStorageInfo = builder.collectStorageInfo;
        this.collectNetworkInfo = builder.collectNetworkInfo;
        this.collectNfcInfo = builder.collectNfcInfo;
        this.collectRingtoneInfo = builder.collectRingtoneInfo;
        this.collectTelephonyInfo = builder.collectTelephonyInfo;
        this.collectWallpaperInfo = builder.collectWallpaperInfo;

        // Unboxes the builder's Integer only when it is non-null, so an unset size cannot throw;
        // never calling setInstalledAppsSampleSize, or passing null, gives 20, while passing 5
        // gives 5.
        this.installedAppsSampleSize = builder.installedAppsSampleSize != null
                ? builder.installedAppsSampleSize
                : DEFAULT_INSTALLED_APPS_SAMPLE_SIZE;
    }

    public boolean isCollectBatteryInfo()
    {
        return collectBatteryInfo;
    }

    public boolean isCollectConfigurationInfo()
    {
        return collectConfigurationInfo;
    }

    public boolean isCollectDisplayInfo()
    {
        return collectDisplayInfo;
    }

    public boolean isCollectDrmInfo()
    {
        return collectDrmInfo;
    }

    public boolean isCollectGeneralInfo()
    {
        return collectGeneralInfo;
    }

    public boolean isCollectHardwareInfo()
    {
        return collectHardwareInfo;
    }

    public boolean isCollectInstalledAppsInfo()
    {
        return collectInstalledAppsInfo;
    }

    public boolean isCollectMemoryInfo()
    {
        return collectMemoryInfo;
    }

    public boolean isCollectStorageInfo()
    {
        return collectStorageInfo;
    }

    public boolean isCollectNetworkInfo()
    {
        return collectNetworkInfo;
    }

    public boolean isCollectNfcInfo()
    {
        return collectNfcInfo;
    }

    public boolean isCollectRingtoneInfo()
    {
        return collectRingtoneInfo;
    }

    public boolean isCollectTelephonyInfo()
    {
        return collectTelephonyInfo;
    }

    public boolean isCollectWallpaperInfo()
    {
        return collectWallpaperInfo;
    }

    /**
     * Returns the resolved count, already defaulted at construction.
     */
    public int getInstalledAppsSampleSize()
    {
        return installedAppsSampleSize;
    }

    /**
     * Compares the fourteen flags and then the resolved sample size, stopping at the first
     * mismatch; since the default is applied first, a builder left unset and one set to 20 give
     * equal options.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DeviceInfoCollectorOptions that = (DeviceInfoCollectorOptions) o;

        if (collectBatteryInfo != that.collectBatteryInfo) {
            return false;
        }
        if (collectConfigurationInfo != that.collectConfigurationInfo) {
            return false;
        }
        if (collectDisplayInfo != that.collectDisplayInfo) {
            return false;
        }
        if (collectDrmInfo != that.collectDrmInfo) {
            return false;
        }
        if (collectGeneralInfo != that.collectGeneralInfo) {
            return false;
        }
        if (collectHardwareInfo != that.collectHardwareInfo) {
            return false;
        }
        if (collectInstalledAppsInfo != that.collectInstalledAppsInfo) {
            return false;
        }
        if (collectMemoryInfo != that.collectMemoryInfo) {
            return false;
        }
        if (collectStorageInfo != that.collectStorageInfo) {
            return false;
        }
        if (collectNetworkInfo != that.collectNetworkInfo) {
            return false;
        }
        if (collectNfcInfo != that.collectNfcInfo) {
            return false;
        }
        if (collectRingtoneInfo != that.collectRingtoneInfo) {
            return false;
        }
        if (collectTelephonyInfo != that.collectTelephonyInfo) {
            return false;
        }
        if (collectWallpaperInfo != that.collectWallpaperInfo) {
            return false;
        }
        return installedAppsSampleSize == that.installedAppsSampleSize;
    }

    /**
     * Each flag adds 1 or 0 and the sample size comes last, mixed with multiplier 31: all flags
     * false with the default size gives 20, and only wallpaper enabled gives 31 * 1 + 20 = 51;
     * larger combinations wrap around in int arithmetic, yet equal options still hash alike.
     */
    @Override
    public int hashCode()
    {
        int result = (collectBatteryInfo ? 1 : 0);
        result = 31 * result + (collectConfigurationInfo ? 1 : 0);
        result = 31 * result + (collectDisplayInfo ? 1 : 0);
        result = 31 * result + (collectDrmInfo ? 1 : 0);
        result = 31 * result + (collectGeneralInfo ? 1 : 0);
        result = 31 * result + (collectHardwareInfo ? 1 : 0);
        result = 31 * result + (collectInstalledAppsInfo ? 1 : 0);
        result = 31 * result + (collectMemoryInfo ? 1 : 0);
        result = 31 * result + (collectStorageInfo ? 1 : 0);
        result = 31 * result + (collectNetworkInfo ? 1 : 0);
        result = 31 * result + (collectNfcInfo ? 1 : 0);
        result = 31 * result + (collectRingtoneInfo ? 1 : 0);
        result = 31 * result + (collectTelephonyInfo ? 1 : 0);
        result = 31 * result + (collectWallpaperInfo ? 1 : 0);
        result = 31 * result + installedAppsSampleSize;
        return result;
    }

    /**
     * Prints the resolved sample size, so an unset builder value shows as 20.
     */
    @Override
    public String toString()
    {
        return "DeviceInfoCollectorOptions{" +
                "collectBatteryInfo=" + collectBatteryInfo +
                ", collectConfigurationInfo=" + collectConfigurationInfo +
                ", collectDisplayInfo=" + collectDisplayInfo +
                ", collectDrmInfo=" + collectDrmInfo +
                ", collectGeneralInfo=" + collectGeneralInfo +
                ", collectHardwareInfo=" + collectHardwareInfo +
                ", collectInstalledAppsInfo=" + collectInstalledAppsInfo +
                ", collectMemoryInfo=" + collectMemoryInfo +
                ", collectStorageInfo=" + collectStorageInfo +
                ", collectNetworkInfo=" + collectNetworkInfo +
                ", collectNfcInfo=" + collectNfcInfo +
                ", collectRingtoneInfo=" + collectRingtoneInfo +
                ", collectTelephonyInfo=" + collectTelephonyInfo +
                ", collectWallpaperInfo=" + collectWallpaperInfo +
                ", installedAppsSampleSize=" + installedAppsSampleSize +
                '}';
    }

    /**
     * Mutable and reusable; each build call copies the current values into a new options object,
     * and leaving a setter uncalled keeps false for a flag or null for the sample size.
     */
    public static class Builder
    {
        private boolean collectBatteryInfo;

        private boolean collectConfigurationInfo;

        private boolean collectDisplayInfo;

        private boolean collectDrmInfo;

        private boolean collectGeneralInfo;

        private boolean collectHardwareInfo;

        private boolean collectInstalledAppsInfo;

        private boolean collectMemoryInfo;

        private boolean collectStorageInfo;

        private boolean collectNetworkInfo;

        private boolean collectNfcInfo;

        private boolean collectRingtoneInfo;

        private boolean collectTelephonyInfo;

        private boolean collectWallpaperInfo;

        /**
         * Boxed so that leaving it unset, meaning use the default, differs from any explicit
         * number.
         */
        private Integer installedAppsSampleSize;

        /**
         * Each setter returns this builder so calls chain; setting the same flag twice keeps the
         * last value.
         */
        public DeviceInfoCollectorOptions.Builder setCollectBatteryInfo(boolean collectBatteryInfo)
        {
            this.collectBatteryInfo = collectBatteryInfo;
            return this;
        }

        public DeviceInfoCollectorOptions.Builder setCollectConfigurationInfo(boolean collectConfigurationInfo)
        {
            this.collectConfigurationInfo = collectConfigurationInfo;
            return this;
        }

        public DeviceInfoCollectorOptions.Builder setCollectDisplayInfo(boolean collectDisplayInfo)
        {
            this.collectDisplayInfo = collectDisplayInfo;
            return this;
        }

        public DeviceInfoCollectorOptions.Builder setCollectDrmInfo(boolean collectDrmInfo)
        {
            this.collectDrmInfo = collectDrmInfo;
            return this;
        }

        public DeviceInfoCollectorOptions.Builder setCollectGeneralInfo(boolean collectGeneralInfo)
        {
            this.collectGeneralInfo = collectGeneralInfo;
            return this;
        }

        public DeviceInfoCollectorOptions.Builder setCollectHardwareInfo(boolean collectHardwareInfo)
        {
            this.collectHardwareInfo = collectHardwareInfo;
            return this;
        }

        public DeviceInfoCollectorOptions.Builder setCollectInstalledAppsInfo(boolean collectInstalledAppsInfo)
        {
            this.collectInstalledAppsInfo = collectInstalledAppsInfo;
            return this;
        }

        public DeviceInfoCollectorOptions.Builder setCollectMemoryInfo(boolean collectMemoryInfo)
        {
            this.collectMemoryInfo = collectMemoryInfo;
            return this;
        }

        public DeviceInfoCollectorOptions.Builder setCollectStorageInfo(boolean collectStorageInfo)
        {
            this.collectStorageInfo = collectStorageInfo;
            return this;
        }

        public DeviceInfoCollectorOptions.Builder setCollectNetworkInfo(boolean collectNetworkInfo)
        {
            this.collectNetworkInfo = collectNetworkInfo;
            return this;
        }

        public DeviceInfoCollectorOptions.Builder setCollectNfcInfo(boolean collectNfcInfo)
        {
            this.collectNfcInfo = collectNfcInfo;
            return this;
        }

        public DeviceInfoCollectorOptions.Builder setCollectRingtoneInfo(boolean collectRingtoneInfo)
        {
            this.collectRingtoneInfo = collectRingtoneInfo;
            return this;
        }

        public DeviceInfoCollectorOptions.Builder setCollectTelephonyInfo(boolean collectTelephonyInfo)
        {
            this.collectTelephonyInfo = collectTelephonyInfo;
            return this;
        }

        public DeviceInfoCollectorOptions.Builder setCollectWallpaperInfo(boolean collectWallpaperInfo)
        {
            this.collectWallpaperInfo = collectWallpaperInfo;
            return this;
        }

        /**
         * Passing null brings back the default when the options are built.
         */
        public DeviceInfoCollectorOptions.Builder setInstalledAppsSampleSize(Integer installedAppsSampleSize)
        {
            this.installedAppsSampleSize = installedAppsSampleSize;
            return this;
        }

        /**
         * Hands this builder to the public constructor, where the sample-size default is applied.
         */
        public DeviceInfoCollectorOptions build()
        {
            return new DeviceInfoCollectorOptions(this);
        }
    }
}
