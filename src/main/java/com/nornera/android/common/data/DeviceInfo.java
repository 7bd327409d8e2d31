/*
 * Holds one snapshot of collected device data: ten section objects, plus the encrypted app list, a
 * DRM id, the NFC flag and total RAM. Instances come only from DeviceInfoBuilder. Its build method
 * passes the builder to the private constructor, which copies every value into a final field, so a
 * built DeviceInfo never changes which objects it refers to. Any field may be null when its setter
 * was not called. equals, hashCode and toString all cover the same fourteen fields.
 */
package com.nornera.android.common.data;

import java.util.List;

public class DeviceInfo
{

    /**
     * The list reference is taken from the builder as is, with no copy. Changes the caller later
     * makes to that list show up here and in equals and hashCode.
     */
    private final List<EncryptedAppInfo> encryptedApps;
    private final String drmId;
    /**
     * Boxed types allow null, which equals and hashCode treat as its own value, distinct from
     * false or zero.
     */
    private final Boolean nfcEnabled;
    private final Long totalRam;
    private final BatteryInfo batteryInfo;
    private final ConfigurationInfo configurationInfo;
    private final DisplayInfo displayInfo;
    private final GeneralInfo generalInfo;
    private final HardwareInfo hardwareInfo;
    private final StorageInfo storageInfo;
    private final NetworkInfo networkInfo;
    private final RingtoneInfo ringtoneInfo;
    private final TelephonyInfo telephonyInfo;
    private final WallpaperInfo wallpaperInfo;

    /**
     * Getters return the stored references directly; null means the value was never set on the
     * builder.
     */
    public BatteryInfo getBatteryInfo()
    {
        return batteryInfo;
    }

    public ConfigurationInfo getConfigurationInfo()
    {
        return configurationInfo;
    }

    public DisplayInfo getDisplayInfo()
    {
        return displayInfo;
    }

    public GeneralInfo getGeneralInfo()
    {
        return generalInfo;
    }

    public HardwareInfo getHardwareInfo()
    {
        return hardwareInfo;
    }

    public StorageInfo getStorageInfo()
    {
        return storageInfo;
    }

    public NetworkInfo getNetworkInfo()
    {
        return networkInfo;
    }

    public RingtoneInfo getRingtoneInfo()
    {
        return ringtoneInfo;
    }

    public TelephonyInfo getTelephonyInfo()
    {
        return telephonyInfo;
    }

    public WallpaperInfo getWallpaperInfo()
    {
        return wallpaperInfo;
    }

    public List<EncryptedAppInfo> getEncryptedApps()
    {
        return encryptedApps;
    }

    public String getDrmId()
    {
        return drmId;
    }

    public Boolean getNfcEnabled()
    {
        return nfcEnabled;
    }

    public Long getTotalRam()
    {
        return totalRam;
    }

    /**
     * Compares all fourteen fields null-safely: two nulls match, but a null and a non-null do not.
     * The getClass check means an instance of a subclass never equals a DeviceInfo, even with the
     * same fields. Section equality depends on each section class's own equals.
     */
    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        DeviceInfo that = (DeviceInfo) o;

        if(batteryInfo != null ? !batteryInfo.equals(that.batteryInfo) : that.batteryInfo != null)
        {
            return false;
        }
        if(configurationInfo != null ? !configurationInfo.equals(that.configurationInfo) : that.configurationInfo != null)
        {
            return false;
        }
        if(displayInfo != null ? !displayInfo.equals(that.displayInfo) : that.displayInfo != null)
        {
            return false;
        }
        if(generalInfo != null ? !generalInfo.equals(that.generalInfo) : that.generalInfo != null)
        {
            return false;
        }
        if(hardwareInfo != null ? !hardwareInfo.equals(that.hardwareInfo) : that.hardwareInfo != null)
        {
            return false;
        }
        if(storageInfo != null ? !storageInfo.equals(that.storageInfo) : that.storageInfo != null)
        {
            return false;
        }
        if(networkInfo != null ? !networkInfo.equals(that.networkInfo) : that.networkInfo != null)
        {
            return false;
        }
        if(ringtoneInfo != null ? !ringtoneInfo.equals(that.ringtoneInfo) : that.ringtoneInfo != null)
        {
            return false;
        }
        if(telephonyInfo != null ? !telephonyInfo.equals(that.telephonyInfo) : that.telephonyInfo != null)
        {
            return false;
        }
        if(wallpaperInfo != null ? !wallpaperInfo.equals(that.wallpaperInfo) : that.wallpaperInfo != null)
        {
            return false;
        }
        if(encryptedApps != null ? !encryptedApps.equals(that.encryptedApps) : that.encryptedApps != null)
        {
            return false;
        }
        if(drmId != null ? !drmId.equals(that.drmId) : that.drmId != null)
        {
            return false;
        }
        if(nfcEnabled != null ? !nfcEnabled.equals(that.nfcEnabled) : that.nfcEnabled != null)
        {
            return false;
        }
        // The last field's result is returned directly, so true comes back only when every earlier
        // field has already matched.
        return totalRam != null ? totalRam.equals(that.totalRam) : that.totalRam == null;

    }

    /**
     * Uses the usual 31-multiplier fold over the same fields in the same order as equals, with
     * null counted as 0, so equal objects get equal hashes. Example: if only batteryInfo is set,
     * with hash h, each of the thirteen later steps multiplies by 31 and adds 0. That gives h
     * times 31 to the 13th power, wrapped to int. With every field null the result is 0.
     */
    @Override
    public int hashCode()
    {
        int result = batteryInfo != null ? batteryInfo.hashCode() : 0;
        result = 31 * result + (configurationInfo != null ? configurationInfo.hashCode() : 0);
        result = 31 * result + (displayInfo != null ? displayInfo.hashCode() : 0);
        result = 31 * result + (generalInfo != null ? generalInfo.hashCode() : 0);
        result = 31 * result + (hardwareInfo != null ? hardwareInfo.hashCode() : 0);
        result = 31 * result + (storageInfo != null ? storageInfo.hashCode() : 0);
        result = 31 * result + (networkInfo != null ? networkInfo.hashCode() : 0);
        result = 31 * result + (ringtoneInfo != null ? ringtoneInfo.hashCode() : 0);
        result = 31 * result + (telephonyInfo != null ? telephonyInfo.hashCode() : 0);
        result = 31 * result + (wallpaperInfo != null ? wallpaperInfo.hashCode() : 0);
        result = 31 * result + (encryptedApps != null ? encryptedApps.hashCode() : 0);
        result = 31 * result + (drmId != null ? drmId.hashCode() : 0);
        result = 31 * result + (nfcEnabled != null ? nfcEnabled.hashCode() : 0);
        result = 31 * result + (totalRam != null ? totalRam.hashCode() : 0);
        return result;
    }

    /**
     * The output labels the encryptedApps field as encryptedInstalledAppsInfo, so search logs
     * under that name. drmId is wrapped in single quotes, so a null id prints as 'null'.
     */
    @Override
    public String toString()
    {
        return "DeviceInfo{" +
                "batteryInfo=" + batteryInfo +
                ", configurationInfo=" + configurationInfo +
                ", displayInfo=" + displayInfo +
                ", generalInfo=" + generalInfo +
                ", hardwareInfo=" + hardwareInfo +
                ", storageInfo=" + storageInfo +
                ", networkInfo=" + networkInfo +
                ", ringtoneInfo=" + ringtoneInfo +
                ", telephonyInfo=" + telephonyInfo +
                ", wallpaperInfo=" + wallpaperInfo +
                ", encryptedInstalledAppsInfo=" + encryptedApps +
                ", drmId='" + drmId + '\'' +
                ", nfcEnabled=" + nfcEnabled +
                ", totalRam=" + totalRam +
                '}';
    }

    /**
     * Copies the builder's values once; later setter calls on the same builder do not affect this
     * instance.
     */
    private DeviceInfo(DeviceInfoBuilder builder)
    {
        batteryInfo = builder.batteryInfo;
        configurationInfo = builder.configurationInfo;
        displayInfo = builder.displayInfo;
        generalInfo = builder.generalInfo;
        hardwareInfo = builder.hardwareInfo;
        storageInfo = builder.storageInfo;
        networkInfo = builder.networkInfo;
        ringtoneInfo = builder.ringtoneInfo;
        telephonyInfo = builder.telephonyInfo;
        wallpaperInfo = builder.wallpaperInfo;
        encryptedApps = builder.encryptedApps;
        drmId = builder.drmId;
        nfcEnabled = builder.nfcEnabled;
        totalRam = builder.totalRam;
    }

    /**
     * A mutable, chainable builder: each setter stores its argument and returns the same builder.
     * Setters may be called in any order, and calling one twice keeps the last value. Any field
     * never set stays null. No setter checks its input.
     */
    public static class DeviceInfoBuilder
    {

        private BatteryInfo batteryInfo;
        private ConfigurationInfo configurationInfo;
        private DisplayInfo displayInfo;
        private GeneralInfo generalInfo;
        private HardwareInfo hardwareInfo;
        private StorageInfo storageInfo;
        private NetworkInfo networkInfo;
        private RingtoneInfo ringtoneInfo;
        private TelephonyInfo telephonyInfo;
        private WallpaperInfo wallpaperInfo;
        private List<EncryptedAppInfo> encryptedApps;
        private String drmId;
        private Boolean nfcEnabled;
        private Long totalRam;

        public DeviceInfoBuilder setBatteryInfo(BatteryInfo batteryInfo)
        {
            this.batteryInfo = batteryInfo;
            return this;
        }

        public DeviceInfoBuilder setConfigurationInfo(ConfigurationInfo configurationInfo)
        {
            this.configurationInfo = configurationInfo;
            return this;
        }

        public DeviceInfoBuilder setDisplayInfo(DisplayInfo displayInfo)
        {
            this.displayInfo = displayInfo;
            return this;
        }

        public DeviceInfoBuilder setGeneralInfo(GeneralInfo generalInfo)
        {
            this.generalInfo = generalInfo;
            return this;
        }

        public DeviceInfoBuilder setHardwareInfo(HardwareInfo hardwareInfo)
        {
            this.hardwareInfo = hardwareInfo;
            return this;
        }

        public DeviceInfoBuilder setStorageInfo(StorageInfo storageInfo)
        {
            this.storageInfo = storageInfo;
            return this;
        }

        public DeviceInfoBuilder setNetworkInfo(NetworkInfo networkInfo)
        {
            this.networkInfo = networkInfo;
            return this;
        }

        public DeviceInfoBuilder setRingtoneInfo(RingtoneInfo ringtoneInfo)
        {
            this.ringtoneInfo = ringtoneInfo;
            return this;
        }

        public DeviceInfoBuilder setTelephonyInfo(TelephonyInfo telephonyInfo)
        {
            this.telephonyInfo = telephonyInfo;
            return this;
        }

        public DeviceInfoBuilder setWallpaperInfo(WallpaperInfo wallpaperInfo)
        {
            this.wallpaperInfo = wallpaperInfo;
            return this;
        }

        /**
         * Stored by reference, so every DeviceInfo built afterwards from this builder shares this
         * same list object.
         */
        public DeviceInfoBuilder setEncryptedApps(List<EncryptedAppInfo> encryptedApps)
        {
            this.encryptedApps = encryptedApps;
            return this;
        }

        public DeviceInfoBuilder setDrmId(String drmId)
        {
            this.drmId = drmId;
            return this;
        }

        public DeviceInfoBuilder setNfcEnabled(Boolean nfcEnabled)
        {
            this.nfcEnabled = nfcEnabled;
            return this;
        }

        public DeviceInfoBuilder setTotalRam(Long totalRam)
        {
            this.totalRam = totalRam;
            return this;
        }

        /**
         * Each call returns a new DeviceInfo, so one builder can produce several instances. These
         * share the builder's references, including the encryptedApps list. Instances built before
         * and after a setter call differ only in that field.
         */
        public DeviceInfo build()
        {
            return new DeviceInfo(this);
        }

    }
}
