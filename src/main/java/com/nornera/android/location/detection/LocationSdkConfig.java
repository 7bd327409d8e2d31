/*
 * Combines eleven sub-configurations and an events configuration into one SDK configuration, built
 * through a builder. The private constructor replaces any part not given to the builder with a new
 * default instance, so every getter returns non-null on a built object. It then adds a default
 * event config from EVENT_DEFAULTS for each event name that the events configuration does not yet
 * hold. toBuilder hands back the same twelve references, so a copy-and-modify round trip reuses
 * the existing part objects. equals and hashCode delegate to all twelve parts.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.EventConfig;
import com.nornera.android.common.data.EventsConfig;
import java.util.HashMap;
import java.util.Map;

public class LocationSdkConfig
{

    /**
     * Like every field below, non-null once built, because the constructor supplies a default
     * instance for each part left unset.
     */
    private ScanConfig scanConfig;

    private ServiceConfig serviceConfig;

    private UserApplicationsConfig userApplicationsConfig;

    private VisitsClientConfig visitsClientConfig;

    private VisitDetectionConfig visitDetectionConfig;

    private VisitPredictionConfig visitPredictionConfig;

    private VisitsModeManagerConfig visitsModeManagerConfig;

    private VisitsStorageConfig visitsStorageConfig;

    private EnvironmentDetectorConfig environmentDetectorConfig;

    private FingerprintGeneratorConfig fingerprintGeneratorConfig;

    private LocalizationRefreshConfig localizationRefreshConfig;

    /**
     * After construction it holds an entry for every key in EVENT_DEFAULTS, either the caller's
     * own or the shared default.
     */
    private EventsConfig eventsConfig;

    /**
     * A public, mutable map that the static block fills once with twelve event names. The
     * constructor puts these same EventConfig objects into each config's map, so every built
     * config that lacks an event shares one default instance for it.
     */
    public static final Map<String, EventConfig> EVENT_DEFAULTS = new HashMap<>();

    static
    {
        // The first three events get both realTime and forced, the next two only forced, the
        // following six only a priority of 1, 2 or 3, and check_in only realTime; any option left
        // unset keeps EventConfigBuilder's own default.
        EVENT_DEFAULTS.put("data_collection_disabled_event", new EventConfig.EventConfigBuilder().setRealTime(true).setForced(true).build());
        EVENT_DEFAULTS.put("authentication_request_event", new EventConfig.EventConfigBuilder().setRealTime(true).setForced(true).build());
        EVENT_DEFAULTS.put("health_event", new EventConfig.EventConfigBuilder().setRealTime(true).setForced(true).build());
        EVENT_DEFAULTS.put("user_session_event", new EventConfig.EventConfigBuilder().setForced(true).build());
        EVENT_DEFAULTS.put("screen_view_event", new EventConfig.EventConfigBuilder().setForced(true).build());
        EVENT_DEFAULTS.put("user_profile", new EventConfig.EventConfigBuilder().setPriority(1).build());
        EVENT_DEFAULTS.put("connection_event", new EventConfig.EventConfigBuilder().setPriority(2).build());
        EVENT_DEFAULTS.put("mobile_network_info_event", new EventConfig.EventConfigBuilder().setPriority(2).build());
        EVENT_DEFAULTS.put("runtime_permissions", new EventConfig.EventConfigBuilder().setPriority(3).build());
        EVENT_DEFAULTS.put("request_performed_event", new EventConfig.EventConfigBuilder().setPriority(3).build());
        EVENT_DEFAULTS.put("wifi_scan_event", new EventConfig.EventConfigBuilder().setPriority(1).build());
        EVENT_DEFAULTS.put("check_in", new EventConfig.EventConfigBuilder().setRealTime(true).build());
    }

    /**
     * This copies references, not values, so the new builder shares the sub-config objects with
     * this one, eventsConfig included.
     */
    public Builder toBuilder()
    {
        // Passes all twelve fields, so building the returned builder unchanged gives a config made
        // of the very same part objects as this one.
        return new Builder()
                .setScanConfig(scanConfig)
                .setServiceConfig(serviceConfig)
                .setVisitsClientConfig(visitsClientConfig)
                .setVisitDetectionConfig(visitDetectionConfig)
                .setVisitPredictionConfig(visitPredictionConfig)
                .setVisitsModeManagerConfig(visitsModeManagerConfig)
                .setEnvironmentDetectorConfig(environmentDetectorConfig)
                .setFingerprintGeneratorConfig(fingerprintGeneratorConfig)
                .setUserApplicationsConfig(userApplicationsConfig)
                .setVisitsStorageConfig(visitsStorageConfig)
                .setLocalizationRefreshConfig(localizationRefreshConfig)
                .setEventsConfig(eventsConfig);
    }

    public ScanConfig getScanConfig()
    {
        return scanConfig;
    }

    public ServiceConfig getServiceConfig()
    {
        return serviceConfig;
    }

    public UserApplicationsConfig getUserApplicationsConfig()
    {
        return userApplicationsConfig;
    }

    public VisitsClientConfig getVisitsClientConfig()
    {
        return visitsClientConfig;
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

        LocationSdkConfig that = (LocationSdkConfig) o;

        // Each part is compared with its own equals, with two nulls counting as equal; the
        // getClass check above keeps an instance of any subclass from ever equaling this class.
        if (scanConfig != null ? !scanConfig.equals(that.scanConfig) : that.scanConfig != null)
        {
            return false;
        }
        if (serviceConfig != null ? !serviceConfig.equals(that.serviceConfig) : that.serviceConfig != null)
        {
            return false;
        }
        if (userApplicationsConfig != null ? !userApplicationsConfig.equals(that.userApplicationsConfig) : that.userApplicationsConfig != null)
        {
            return false;
        }
        if (visitsClientConfig != null ? !visitsClientConfig.equals(that.visitsClientConfig) : that.visitsClientConfig != null)
        {
            return false;
        }
        if (visitDetectionConfig != null ? !visitDetectionConfig.equals(that.visitDetectionConfig) : that.visitDetectionConfig != null)
        {
            return false;
        }
        if (visitPredictionConfig != null ? !visitPredictionConfig.equals(that.visitPredictionConfig) : that.visitPredictionConfig != null)
        {
            return false;
        }
        if (visitsModeManagerConfig != null ? !visitsModeManagerConfig.equals(that.visitsModeManagerConfig) : that.visitsModeManagerConfig != null)
        {
            return false;
        }
        if (visitsStorageConfig != null ? !visitsStorageConfig.equals(that.visitsStorageConfig) : that.visitsStorageConfig != null)
        {
            return false;
        }
        if (environmentDetectorConfig != null ? !environmentDetectorConfig.equals(that.environmentDetectorConfig) : that.environmentDetectorConfig != null)
        {
            return false;
        }
        if (fingerprintGeneratorConfig != null ? !fingerprintGeneratorConfig.equals(that.fingerprintGeneratorConfig) : that.fingerprintGeneratorConfig != null)
        {
            return false;
        }
        if (localizationRefreshConfig != null ? !localizationRefreshConfig.equals(that.localizationRefreshConfig) : that.localizationRefreshConfig != null)
        {
            return false;
        }
        return eventsConfig != null ? eventsConfig.equals(that.eventsConfig) : that.eventsConfig == null;

    }

    public EnvironmentDetectorConfig getEnvironmentDetectorConfig()
    {
        return environmentDetectorConfig;
    }

    public VisitDetectionConfig getVisitDetectionConfig()
    {
        return visitDetectionConfig;
    }

    public VisitPredictionConfig getVisitPredictionConfig()
    {
        return visitPredictionConfig;
    }

    @Override
    public int hashCode()
    {
        // Hashes the twelve parts in the same order that equals checks them, using 0 for a null
        // part, so equal configs get equal hashes.
        int result = scanConfig != null ? scanConfig.hashCode() : 0;
        result = 31 * result + (serviceConfig != null ? serviceConfig.hashCode() : 0);
        result = 31 * result + (userApplicationsConfig != null ? userApplicationsConfig.hashCode() : 0);
        result = 31 * result + (visitsClientConfig != null ? visitsClientConfig.hashCode() : 0);
        result = 31 * result + (visitDetectionConfig != null ? visitDetectionConfig.hashCode() : 0);
        result = 31 * result + (visitPredictionConfig != null ? visitPredictionConfig.hashCode() : 0);
        result = 31 * result + (visitsModeManagerConfig != null ? visitsModeManagerConfig.hashCode() : 0);
        result = 31 * result + (visitsStorageConfig != null ? visitsStorageConfig.hashCode() : 0);
        result = 31 * result + (environmentDetectorConfig != null ? environmentDetectorConfig.hashCode() : 0);
        result = 31 * result + (fingerprintGeneratorConfig != null ? fingerprintGeneratorConfig.hashCode() : 0);
        result = 31 * result + (localizationRefreshConfig != null ? localizationRefreshConfig.hashCode() : 0);
        result = 31 * result + (eventsConfig != null ? eventsConfig.hashCode() : 0);
        return result;
    }

    public VisitsModeManagerConfig getVisitsModeManagerConfig()
    {
        return visitsModeManagerConfig;
    }

    public FingerprintGeneratorConfig getFingerprintGeneratorConfig()
    {
        return fingerprintGeneratorConfig;
    }

    public VisitsStorageConfig getVisitsStorageConfig()
    {
        return visitsStorageConfig;
    }

    public LocalizationRefreshConfig getLocalizationRefreshConfig()
    {
        return localizationRefreshConfig;
    }

    public EventsConfig getEventsConfig()
    {
        return eventsConfig;
    }

    @Override
    public String toString()
    {
        return "LocationSdkConfig{" +
                "scanConfig=" + scanConfig +
                ", serviceConfig=" + serviceConfig +
                ", userApplicationsConfig=" + userApplicationsConfig +
                ", visitsClientConfig=" + visitsClientConfig +
                ", visitDetectionConfig=" + visitDetectionConfig +
                ", visitPredictionConfig=" + visitPredictionConfig +
                ", visitsModeManagerConfig=" + visitsModeManagerConfig +
                ", visitsStorageConfig=" + visitsStorageConfig +
                ", environmentDetectorConfig=" + environmentDetectorConfig +
                ", fingerprintGeneratorConfig=" + fingerprintGeneratorConfig +
                ", localizationRefreshConfig=" + localizationRefreshConfig +
                ", eventsConfig=" + eventsConfig +
                '}';
    }

    /**
     * Order matters here: eventsConfig must be resolved to a non-null instance before the merge
     * below reads its map.
     */
    private LocationSdkConfig(Builder builder)
    {
        this.scanConfig = (builder.scanConfig != null ? builder.scanConfig : new ScanConfig());
        this.serviceConfig = (builder.serviceConfig != null ? builder.serviceConfig : new ServiceConfig());
        this.userApplicationsConfig = (builder.userApplicationsConfig != null ? builder.userApplicationsConfig : new UserApplicationsConfig());
        this.visitsClientConfig = (builder.visitsClientConfig != null ? builder.visitsClientConfig : new VisitsClientConfig());
        this.visitDetectionConfig = (builder.visitDetectionConfig != null ? builder.visitDetectionConfig : new VisitDetectionConfig());
        this.visitPredictionConfig = (builder.visitPredictionConfig != null ? builder.visitPredictionConfig : new VisitPredictionConfig());
        this.visitsModeManagerConfig = (builder.visitsModeManagerConfig != null ? builder.visitsModeManagerConfig : new VisitsModeManagerConfig());
        this.visitsStorageConfig = (builder.visitsStorageConfig != null ? builder.visitsStorageConfig : new VisitsStorageConfig());
        this.environmentDetectorConfig = (builder.environmentDetectorConfig != null ? builder.environmentDetectorConfig : new EnvironmentDetectorConfig());
        this.fingerprintGeneratorConfig = (builder.fingerprintGeneratorConfig != null ? builder.fingerprintGeneratorConfig : new FingerprintGeneratorConfig());
        this.localizationRefreshConfig = (builder.localizationRefreshConfig != null ? builder.localizationRefreshConfig : new LocalizationRefreshConfig());
        // When the caller supplied an EventsConfig, the merge below writes into the map that this
        // object returns from getEventConfigs, so the caller's object may gain entries.
        this.eventsConfig = (builder.eventsConfig != null ? builder.eventsConfig : new EventsConfig());

        // Add the default config of every event that has no explicit config
        Map<String, EventConfig> configs = eventsConfig.getEventConfigs();
        for (Map.Entry<String, EventConfig> eventConfig : EVENT_DEFAULTS.entrySet())
        {
            // Explicit entries win, because a key already present is skipped; for example, a
            // caller config for health_event stays as it is and only the other eleven defaults are
            // added.
            if (!configs.containsKey(eventConfig.getKey()))
            {
                configs.put(eventConfig.getKey(), eventConfig.getValue());
            }
        }
    }

    /**
     * Every setter accepts null, which leaves that part to be defaulted at build time; build can
     * be called more than once, each time making a new config around the same part objects.
     */
    public static class Builder
    {
        private ScanConfig scanConfig;

        private ServiceConfig serviceConfig;

        private UserApplicationsConfig userApplicationsConfig;

        private VisitsClientConfig visitsClientConfig;

        private VisitDetectionConfig visitDetectionConfig;

        private VisitPredictionConfig visitPredictionConfig;

        private VisitsModeManagerConfig visitsModeManagerConfig;

        private VisitsStorageConfig visitsStorageConfig;

        private EnvironmentDetectorConfig environmentDetectorConfig;

        private FingerprintGeneratorConfig fingerprintGeneratorConfig;

        private LocalizationRefreshConfig localizationRefreshConfig;

        private EventsConfig eventsConfig;

        public Builder setScanConfig(ScanConfig scanConfig)
        {
            this.scanConfig = scanConfig;
            return this;
        }

        public Builder setServiceConfig(ServiceConfig serviceConfig)
        {
            this.serviceConfig = serviceConfig;
            return this;
        }

        public Builder setUserApplicationsConfig(UserApplicationsConfig userApplicationsConfig)
        {
            this.userApplicationsConfig = userApplicationsConfig;
            return this;
        }

        public Builder setVisitsClientConfig(VisitsClientConfig visitsClientConfig)
        {
            this.visitsClientConfig = visitsClientConfig;
            return this;
        }

        public Builder setEnvironmentDetectorConfig(EnvironmentDetectorConfig environmentDetectorConfig)
        {
            this.environmentDetectorConfig = environmentDetectorConfig;
            return this;
        }

        public Builder setVisitDetectionConfig(VisitDetectionConfig visitDetectionConfig)
        {
            this.visitDetectionConfig = visitDetectionConfig;
            return this;
        }

        public Builder setVisitPredictionConfig(VisitPredictionConfig visitPredictionConfig)
        {
            this.visitPredictionConfig = visitPredictionConfig;
            return this;
        }

        public Builder setVisitsModeManagerConfig(VisitsModeManagerConfig visitsModeManagerConfig)
        {
            this.visitsModeManagerConfig = visitsModeManagerConfig;
            return this;
        }

        public Builder setFingerprintGeneratorConfig(FingerprintGeneratorConfig fingerprintGeneratorConfig)
        {
            this.fingerprintGeneratorConfig = fingerprintGeneratorConfig;
            return this;
        }

        public Builder setVisitsStorageConfig(VisitsStorageConfig visitsStorageConfig)
        {
            this.visitsStorageConfig = visitsStorageConfig;
            return this;
        }

        public Builder setLocalizationRefreshConfig(LocalizationRefreshConfig localizationRefreshConfig)
        {
            this.localizationRefreshConfig = localizationRefreshConfig;
            return this;
        }

        public Builder setEventsConfig(EventsConfig eventsConfig)
        {
            this.eventsConfig = eventsConfig;
            return this;
        }

        /**
         * Each call runs the full default-and-merge step again on whatever EventsConfig the
         * builder holds.
         */
        public LocationSdkConfig build()
        {
            return new LocationSdkConfig(this);
        }
    }
}
