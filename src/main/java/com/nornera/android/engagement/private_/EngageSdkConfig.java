/*
 * Holds the SDK's events configuration and is built only through its builder. Construction always
 * ensures a non-null EventsConfig and merges the shared default event configs into it. equals and
 * hashCode depend on eventsConfig alone, so configs with equal events configs compare as equal.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.EventConfig;
import com.nornera.android.common.data.EventsConfig;

import java.util.HashMap;
import java.util.Map;

public class EngageSdkConfig {

    private EventsConfig eventsConfig;

    public static class EngageSdkConfigBuilder {

        private EventsConfig eventsConfig;

        public EngageSdkConfigBuilder setEventsConfig(EventsConfig eventsConfig) {
            this.eventsConfig = eventsConfig;
            return this;
        }

        public EngageSdkConfig build() {
            return new EngageSdkConfig(this);
        }
    }

    /**
     * The new builder receives the same EventsConfig object, so building from it merges the
     * defaults into that instance again. Keys already present are skipped, so nothing is added
     * twice.
     */
    public EngageSdkConfigBuilder toBuilder() {
        return new EngageSdkConfigBuilder()
                .setEventsConfig(eventsConfig);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        EngageSdkConfig that = (EngageSdkConfig) o;

        return eventsConfig != null ? eventsConfig.equals(that.eventsConfig) : that.eventsConfig == null;
    }

    @Override
    public int hashCode() {
        return eventsConfig != null ? eventsConfig.hashCode() : 0;
    }

    public EventsConfig getEventsConfig() {
        return eventsConfig;
    }

    private EngageSdkConfig(EngageSdkConfigBuilder builder) {
        // A null eventsConfig is replaced here, so getEventsConfig never returns null for a built
        // instance.
        this.eventsConfig = builder.eventsConfig != null ? builder.eventsConfig : new EventsConfig();

        // adds all default event configurations to the global config, without overriding already added ones
        Map<String, EventConfig> eventConfigs = this.eventsConfig.getEventConfigs();
        // Example: if the defaults hold keys a and b and the events config already has b, only a
        // is added and the existing b is kept.
        for (Map.Entry<String, EventConfig> defaultConfig : defaultEventConfigs.entrySet()) {
            if (!eventConfigs.containsKey(defaultConfig.getKey())) {
                eventConfigs.put(defaultConfig.getKey(), defaultConfig.getValue());
            }
        }
    }

    @Override
    public String toString() {
        return "EngageSdkConfig{" +
                "eventsConfig=" + eventsConfig +
                '}';
    }

    /**
     * Shared and mutable. It starts empty here, and whatever it holds when a config is built is
     * merged into that config.
     */
    public static final Map<String, EventConfig> defaultEventConfigs = new HashMap<>();
}
