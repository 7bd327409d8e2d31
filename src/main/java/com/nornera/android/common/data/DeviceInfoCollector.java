/*
 * Assembles one DeviceInfo from fourteen independent sources, guided by a
 * DeviceInfoCollectorOptions. The Builder receives each source and the private constructor copies
 * them into final fields. create then checks each option flag in turn, calls the matching source
 * only when its flag is set, and hands every result, or null for a skipped source, to the
 * DeviceInfo builder. Sources run one after another on the caller's thread, and only the
 * installed-apps source takes an argument, the sample size from the options.
 */
package com.nornera.android.common.data;

import java.util.List;

public class DeviceInfoCollector
        implements DeviceInfoFactory
{
    /**
     * Like every source field here it may be null if the Builder never set it; create touches it
     * only when the matching flag is on.
     */
    private final GeneralInfoSource generalInfoProvider;

    private final BatteryInfoProvider batteryInfoProvider;

    private final ConfigurationInfoProvider configurationInfoProvider;

    private final DisplayInfoProvider displayInfoProvider;

    private final DrmIdProvider drmIdProvider;

    private final HardwareInfoSource hardwareInfoProvider;

    /**
     * The only source called with an argument: the sample size resolved by the options.
     */
    private final AppInfoSource installedAppsProvider;

    /**
     * Supplies a single total-RAM figure stored as a Long, rather than an info object.
     */
    private final MemoryProvider memoryInfoProvider;

    private final NetworkInfoProvider networkInfoProvider;

    /**
     * Its result is held as a Boolean, so null can mark a skipped read alongside true and false.
     */
    private final NfcStateProvider nfcInfoProvider;

    private final RingtoneInfoProvider ringtoneInfoProvider;

    private final StorageInfoProvider storageInfoProvider;

    private final TelephonyInfoProvider telephonyInfoProvider;

    private final WallpaperInfoProvider wallpaperInfoProvider;

    /**
     * A disabled flag means the source is never called and its builder setter receives null; for
     * example, with only battery and NFC enabled, just getBatteryInfo and isNfcEnabled run and the
     * other twelve parts are null. An exception from any source is not caught here and ends the
     * whole call.
     */
    @Override
    public DeviceInfo create(DeviceInfoCollectorOptions configuration)
    {
        // A source can itself return null, as BatteryInfoReader does without a sticky broadcast,
        // so a null part does not prove its flag was off.
        BatteryInfo batteryInfo = configuration.isCollectBatteryInfo()
                ? batteryInfoProvider.getBatteryInfo()
                : null;

        ConfigurationInfo configurationInfo = configuration.isCollectConfigurationInfo()
                ? configurationInfoProvider.getConfigurationInfo()
                : null;

        GeneralInfo generalInfo = configuration.isCollectGeneralInfo()
                ? generalInfoProvider.getGeneralInfo()
                : null;

        StorageInfo storageInfo = configuration.isCollectStorageInfo()
                ? storageInfoProvider.getStorageInfo()
                : null;

        NetworkInfo networkInfo = configuration.isCollectNetworkInfo()
                ? networkInfoProvider.getNetworkInfo()
                : null;

        DisplayInfo displayInfo = configuration.isCollectDisplayInfo()
                ? displayInfoProvider.getDisplayInfo()
                : null;

        HardwareInfo hardwareInfo = configuration.isCollectHardwareInfo()
                ? hardwareInfoProvider.getHardwareInfo()
                : null;

        RingtoneInfo ringtoneInfo = configuration.isCollectRingtoneInfo()
                ? ringtoneInfoProvider.getRingtoneInfo()
                : null;

        TelephonyInfo telephonyInfo = configuration.isCollectTelephonyInfo()
                ? telephonyInfoProvider.getTelephonyInfo()
                : null;

        WallpaperInfo wallpaperInfo = configuration.isCollectWallpaperInfo()
                ? wallpaperInfoProvider.getWallpaperInfo()
                : null;

        Boolean nfcState = configuration.isCollectNfcInfo()
                ? nfcInfoProvider.isNfcEnabled()
                : null;

        String drmId = configuration.isCollectDrmInfo()
                ? drmIdProvider.getDrmId()
                : null;

        Long totalRamMemory = configuration.isCollectMemoryInfo()
                ? memoryInfoProvider.getTotalMemory()
                : null;

        // The sample size is already resolved by the options, 20 when the caller left it unset.
        List<EncryptedAppInfo> installedApps = configuration.isCollectInstalledAppsInfo()
                ? installedAppsProvider.getAppInfos(configuration.getInstalledAppsSampleSize())
                : null;

        // Every part, including nulls for skipped sources, is passed through in one builder chain,
        // so DeviceInfo gets all fourteen values at once.
        return new DeviceInfo.DeviceInfoBuilder()
                .setBatteryInfo(batteryInfo)
                .setDrmId(drmId)
                .setEncryptedApps(installedApps)
                .setNfcEnabled(nfcState)
                .setTelephonyInfo(telephonyInfo)
                .setConfigurationInfo(configurationInfo)
                .setDisplayInfo(displayInfo)
                .setGeneralInfo(generalInfo)
                .setHardwareInfo(hardwareInfo)
                .setStorageInfo(storageInfo)
                .setTotalRam(totalRamMemory)
                .setNetworkInfo(networkInfo)
                .setRingtoneInfo(ringtoneInfo)
                .setWallpaperInfo(wallpaperInfo)
                .build();
    }

    /**
     * Every setter is optional and returns this builder for chaining; an unset source stays null,
     * which create tolerates only while that source's flag is off.
     */
    public static class Builder
    {
        private BatteryInfoProvider batteryInfoProvider;

        private ConfigurationInfoProvider configurationInfoProvider;

        private DisplayInfoProvider displayInfoProvider;

        private DrmIdProvider drmIdProvider;

        private GeneralInfoSource generalInfoProvider;

        private HardwareInfoSource hardwareInfoProvider;

        private AppInfoSource installedAppsProvider;

        private StorageInfoProvider storageInfoProvider;

        private MemoryProvider memoryInfoProvider;

        private NetworkInfoProvider networkInfoProvider;

        private NfcStateProvider nfcInfoProvider;

        private RingtoneInfoProvider ringtoneInfoProvider;

        private TelephonyInfoProvider telephonyInfoProvider;

        private WallpaperInfoProvider wallpaperInfoProvider;

        public DeviceInfoCollector.Builder setBatteryInfoProvider(BatteryInfoProvider batteryInfoProvider)
        {
            this.batteryInfoProvider = batteryInfoProvider;
            return this;
        }

        public DeviceInfoCollector.Builder setConfigurationInfoProvider(ConfigurationInfoProvider configurationInfoProvider)
        {
            this.configurationInfoProvider = configurationInfoProvider;
            return this;
        }

        public DeviceInfoCollector.Builder setDisplayInfoProvider(DisplayInfoProvider displayInfoProvider)
        {
            this.displayInfoProvider = displayInfoProvider;
            return this;
        }

        public DeviceInfoCollector.Builder setDrmIdProvider(DrmIdProvider drmIdProvider)
        {
            this.drmIdProvider = drmIdProvider;
            return this;
        }

        public DeviceInfoCollector.Builder setGeneralInfoProvider(GeneralInfoSource generalInfoProvider)
        {
            this.generalInfoProvider = generalInfoProvider;
            return this;
        }

        public DeviceInfoCollector.Builder setHardwareInfoProvider(HardwareInfoSource hardwareInfoProvider)
        {
            this.hardwareInfoProvider = hardwareInfoProvider;
            return this;
        }

        public DeviceInfoCollector.Builder setInstalledAppsProvider(AppInfoSource installedAppsProvider)
        {
            this.installedAppsProvider = installedAppsProvider;
            return this;
        }

        public DeviceInfoCollector.Builder setMemoryInfoProvider(MemoryProvider memoryInfoProvider)
        {
            this.memoryInfoProvider = memoryInfoProvider;
            return this;
        }

        public DeviceInfoCollector.Builder setNetworkInfoProvider(NetworkInfoProvider networkInfoProvider)
        {
            this.networkInfoProvider = networkInfoProvider;
            return this;
        }

        public DeviceInfoCollector.Builder setNfcInfoProvider(NfcStateProvider nfcInfoProvider)
        {
            this.nfcInfoProvider = nfcInfoProvider;
            return this;
        }

        public DeviceInfoCollector.Builder setRingtoneInfoProvider(RingtoneInfoProvider ringtoneInfoProvider)
        {
            this.ringtoneInfoProvider = ringtoneInfoProvider;
            return this;
        }

        public DeviceInfoCollector.Builder setStorageInfoProvider(StorageInfoProvider storageInfoProvider)
        {
            this.storageInfoProvider = storageInfoProvider;
            return this;
        }

        public DeviceInfoCollector.Builder setTelephonyInfoProvider(TelephonyInfoProvider telephonyInfoProvider)
        {
            this.telephonyInfoProvider = telephonyInfoProvider;
            return this;
        }

        public DeviceInfoCollector.Builder setWallpaperInfoProvider(WallpaperInfoProvider wallpaperInfoProvider)
        {
            this.wallpaperInfoProvider = wallpaperInfoProvider;
            return this;
        }

        /**
         * Copies the current sources into a new collector, so later setter calls on this builder
         * do not change a collector already built.
         */
        public DeviceInfoCollector build()
        {
            return new DeviceInfoCollector(this);
        }
    }

    /**
     * Private, so the Builder is the only entry point; the fields are final, so a collector's
     * sources are fixed once built.
     */
    private DeviceInfoCollector(DeviceInfoCollector.Builder builder)
    {
        batteryInfoProvider = builder.batteryInfoProvider;
        configurationInfoProvider = builder.configurationInfoProvider;
        displayInfoProvider = builder.displayInfoProvider;
        drmIdProvider = builder.drmIdProvider;
        generalInfoProvider = builder.generalInfoProvider;
        hardwareInfoProvider = builder.hardwareInfoProvider;
        installedAppsProvider = builder.installedAppsProvider;
        memoryInfoProvider = builder.memoryInfoProvider;
        storageInfoProvider = builder.storageInfoProvider;
        networkInfoProvider = builder.networkInfoProvider;
        nfcInfoProvider = builder.nfcInfoProvider;
        ringtoneInfoProvider = builder.ringtoneInfoProvider;
        telephonyInfoProvider = builder.telephonyInfoProvider;
        wallpaperInfoProvider = builder.wallpaperInfoProvider;
    }
}
