/*
 * Enforces a one-hour minimum on the events config's tentative transmissions interval. isFresh
 * accepts configs already at or above that floor, and applyTtl rebuilds any other non-null config
 * with the interval raised to the floor.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.EventsConfig;

import java.util.concurrent.TimeUnit;

public class ConfigTtlPolicy {

    /**
     * One hour, or 3,600,000 ms. It serves both as the freshness threshold and as the value
     * applyTtl writes.
     */
    private static long maxAgeMillis = TimeUnit.HOURS.toMillis(1);

    public EngageSdkConfig applyTtl(EngageSdkConfig config) {
        // Example: an interval of 30 minutes (1,800,000 ms) is not fresh, so it is replaced by
        // 3,600,000. An interval of 2 hours passes, and the same instance is returned.
        if (isFresh(config)) {
            return config;
        }

        if (config != null) {
            EngageSdkConfig.EngageSdkConfigBuilder builder = config.toBuilder();

            EventsConfig eventsConfig = config.getEventsConfig();
            if (eventsConfig != null) {
                if (eventsConfig.getTentativeTransmissionsInterval() < maxAgeMillis) {
                    EventsConfig newEventsConfig = eventsConfig.toBuilder()
                            .withTentativeTransmissionsInterval(maxAgeMillis)
                            .build();
                    builder.setEventsConfig(newEventsConfig);
                }
            }

            return builder.build();
        }

        // Reached only for a null config, because every non-null config has either returned above
        // or been rebuilt.
        return null;
    }

    public boolean isFresh(EngageSdkConfig config) {
        if (config != null) {
            EventsConfig eventsConfig = config.getEventsConfig();
            if (hasFreshTtl(eventsConfig)) {
                return true;
            }
        }

        return false;
    }

    private boolean hasFreshTtl(EventsConfig config) {
        if (config != null) {
            if (config.getTentativeTransmissionsInterval() >= maxAgeMillis) {
                return true;
            }
        }
        return false;
    }
}
