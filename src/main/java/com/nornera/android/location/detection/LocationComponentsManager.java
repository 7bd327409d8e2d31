/*
 * Holds the current LocationSdkConfig and hands its sections to callers through
 * LocationComponentsProvider. A config is built from a RemoteConfig by loading it into a mutable
 * LocationConfig, freezing it and passing it through LocationConfigValidator.enforceLimits. After
 * subscribe, each RemoteConfigChangedEvent on the event bus replaces the held config and
 * republishes it, first as a LocationSdkConfigEvent and then as a "location" EventsConfigEvent.
 * Instances come only from LocationComponentsManagerBuilder. The builder must supply the event
 * bus, and it must supply the validator whenever a remote config is given or a change event may
 * arrive.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.EventHandler;
import com.nornera.android.common.data.EventSubscription;
import com.nornera.android.common.data.EventsConfig;
import com.nornera.android.common.data.EventsConfigEvent;
import com.nornera.android.common.data.RemoteConfig;
import com.nornera.android.common.data.RemoteConfigChangedEvent;
import com.nornera.android.location.core.LocationModules;

public class LocationComponentsManager implements LocationComponentsProvider
{
    EventBus eventBus;

    /**
     * The change handler replaces this field as a whole. Each getter reads whichever instance is
     * current when it is called, so two getter calls can return sections from different configs if
     * an event arrives between them.
     */
    LocationSdkConfig config;

    EventSubscription<RemoteConfigChangedEvent> listener;

    private LocationConfigValidator policy;

    /**
     * The field is reassigned before either event is published, so the getters already return the
     * new sections when the events go out.
     */
    private EventHandler<RemoteConfigChangedEvent> createListener()
    {
        return new EventHandler<RemoteConfigChangedEvent>()
        {
            @Override
            public void handle(RemoteConfigChangedEvent event)
            {
                config = createConfig(event.getConfig());
                publishConfig(config);
                publishEvent(config.getEventsConfig());
            }
        };
    }

    @Override
    public ServiceConfig getServiceConfig()
    {
        return config.getServiceConfig();
    }

    @Override
    public UserApplicationsConfig getDistanceSettings()
    {
        return config.getUserApplicationsConfig();
    }

    @Override
    public VisitsClientConfig getVisitsClientConfig()
    {
        return config.getVisitsClientConfig();
    }

    @Override
    public VisitDetectionConfig getVisitDetectionConfig()
    {
        return config.getVisitDetectionConfig();
    }

    @Override
    public VisitPredictionConfig getVisitPredictionConfig()
    {
        return config.getVisitPredictionConfig();
    }

    @Override
    public VisitsModeManagerConfig getModeManagerConfig()
    {
        return config.getVisitsModeManagerConfig();
    }

    @Override
    public VisitsStorageConfig getVisitsStorageConfig()
    {
        return config.getVisitsStorageConfig();
    }

    @Override
    public FingerprintGeneratorConfig getRetrySettings()
    {
        return config.getFingerprintGeneratorConfig();
    }

    @Override
    public EnvironmentDetectorConfig getEnvironmentDetectorConfig()
    {
        return config.getEnvironmentDetectorConfig();
    }

    @Override
    public LocalizationRefreshConfig getLocalizationRefreshConfig()
    {
        return config.getLocalizationRefreshConfig();
    }

    /**
     * Registers the handler, then publishes the events section of the config held now, so
     * listeners get a value before any remote change. The full LocationSdkConfigEvent is not sent
     * at this point.
     */
    @Override
    public void subscribe()
    {
        eventBus.subscribe(RemoteConfigChangedEvent.class, listener);
        publishEvent(config.getEventsConfig());
    }

    /**
     * eventBus and policy are copied before createConfig runs, because createConfig calls policy.
     * A missing event bus shows up only later, in subscribe or a publish.
     */
    private LocationComponentsManager(LocationComponentsManagerBuilder builder)
    {
        this.eventBus = builder.eventBus;
        this.policy = builder.policy;
        listener = new EventSubscription<RemoteConfigChangedEvent>(LocationModules.CONFIGURATION_MODULE,
                LocationComponentsManager.class.getSimpleName(), createListener());

        if (builder.config != null)
        {
            this.config = createConfig(builder.config);
        } else {
            // This builder default is used as it is and is not passed through enforceLimits.
            this.config = new LocationSdkConfig.Builder().build();
        }
    }

    /**
     * Example: a remote idle service lifespan of 30000 ms comes out of enforceLimits raised to
     * 60000 ms. enforceLimits returns null only if toImmutable returned null.
     */
    private LocationSdkConfig createConfig(RemoteConfig config)
    {
        LocationConfig locationConfig = new LocationConfig();
        locationConfig.loadFromPrefs(config);
        LocationSdkConfig immutable = locationConfig.toImmutable();
        return policy.enforceLimits(immutable);
    }

    private void publishConfig(LocationSdkConfig config)
    {
        LocationSdkConfigEvent event = new LocationSdkConfigEvent(config);
        eventBus.publish(event);
    }

    private void publishEvent(EventsConfig eventsConfig)
    {
        // Every events section leaves this class tagged with the name "location".
        EventsConfigEvent eventsConfigEvent = new EventsConfigEvent("location", eventsConfig);
        eventBus.publish(eventsConfigEvent);
    }

    public static class LocationComponentsManagerBuilder
    {
        private RemoteConfig config;

        private EventBus eventBus;

        private LocationConfigValidator policy;

        public LocationComponentsManagerBuilder() {}

        public LocationComponentsManagerBuilder setConfig(RemoteConfig config)
        {
            this.config = config;
            return this;
        }

        public LocationComponentsManagerBuilder setEventBus(EventBus eventBus)
        {
            this.eventBus = eventBus;
            return this;
        }

        public LocationComponentsManagerBuilder setPolicy(LocationConfigValidator policy)
        {
            this.policy = policy;
            return this;

        }

        public LocationComponentsManager build()
        {
            return new LocationComponentsManager(this);
        }
    }

    @Override
    public ScanConfig getScanConfig()
    {
        return config.getScanConfig();
    }
}
