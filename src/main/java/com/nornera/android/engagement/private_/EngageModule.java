/*
 * Turns remote configuration into EngageSdkConfig and broadcasts it on an EventBus. The
 * constructor derives an initial config from the builder's RemoteConfig, or builds a default one
 * when none was given, and prepares a subscription whose handler is attached only when init is
 * called. After init, each RemoteConfigChangedEvent replaces the stored config, publishes it as an
 * EngageSdkConfigEvent and publishes its events config under the engage label. release republishes
 * that events config from the current settings.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.EventHandler;
import com.nornera.android.common.data.EventSubscription;
import com.nornera.android.common.data.EventsConfig;
import com.nornera.android.common.data.EventsConfigEvent;
import com.nornera.android.common.data.RemoteConfig;
import com.nornera.android.common.data.RemoteConfigChangedEvent;
import com.nornera.android.engagement.core.EngageModules;

public class EngageModule implements Lifecycle
{
    EventBus eventStream;
    EngageSdkConfig settings;
    /**
     * TTL policy applied by createSettings; it has to be assigned before createSettings first
     * runs.
     */
    ConfigTtlPolicy config;
    EventSubscription<RemoteConfigChangedEvent> dataSubscriber;

    private EventHandler<RemoteConfigChangedEvent> createListener()
    {
        return new EventHandler<RemoteConfigChangedEvent>()
        {
            @Override
            public void handle(RemoteConfigChangedEvent event)
            {
                // settings is replaced before publishing, so both published events and a later
                // release see the same config.
                settings = createSettings(event.getConfig());
                publishSettings(settings);
                publishAnalytics(settings.getEventsConfig());
            }
        };
    }

    @Override
    public void release()
    {
        // settings cannot be null here because the constructor assigns it on both branches.
        publishAnalytics(settings.getEventsConfig());
    }

    public static class Builder
    {
        private EventBus eventStream;
        private ConfigTtlPolicy config;
        private RemoteConfig settings;

        public Builder setSettings(RemoteConfig config)
        {
            this.settings = config;
            return this;
        }

        public Builder setEventStream(EventBus eventStream)
        {
            this.eventStream = eventStream;
            return this;
        }

        public Builder setConfig(ConfigTtlPolicy config)
        {
            this.config = config;
            return this;
        }

        public EngageModule build()
        {
            return new EngageModule(this);
        }
    }

    private EngageModule(Builder builder)
    {
        eventStream = builder.eventStream;
        // Assigned before the branch below because createSettings reads config.
        config = builder.config;


        // The subscription is only registered with the bus in init, so config changes published
        // before init never reach this handler.
        dataSubscriber = new EventSubscription<RemoteConfigChangedEvent>(
                EngageModules.CONFIGURATION_MODULE, EngageModule.class.getSimpleName(), createListener()
        );

        if (builder.settings != null)
        {
            settings = createSettings(builder.settings);
        } else
        {
            settings = new EngageSdkConfig.EngageSdkConfigBuilder().build();
        }
    }

    @Override
    public void init()
    {
        eventStream.subscribe(RemoteConfigChangedEvent.class, dataSubscriber);
    }

    private EngageSdkConfig createSettings(RemoteConfig newSettings)
    {
        EngageSettings mergedSettings = new EngageSettings();
        // Each call starts from a new EngageSettings instance, and the TTL policy is applied to
        // the converted result.
        mergedSettings.parseFromResponse(newSettings);
        return config.applyTtl(mergedSettings.toConfig());
    }

    private void publishSettings(EngageSdkConfig settings)
    {
        EngageSdkConfigEvent event = new EngageSdkConfigEvent(settings);
        eventStream.publish(event);
    }

    private void publishAnalytics(EventsConfig eventsConfig)
    {
        EventsConfigEvent event = new EventsConfigEvent("engage", eventsConfig);
        eventStream.publish(event);
    }
}
