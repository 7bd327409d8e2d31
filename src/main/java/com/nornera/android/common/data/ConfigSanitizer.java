/*
 * Checks an SDK configuration against fixed time and size limits and, when a check fails, builds a
 * copy with the offending values pulled back into range. sanitize first asks isConfigValid and
 * rebuilds through the config's builder only when that fails, fixing each section on its own and
 * leaving the others as they were. isConfigValid does not look at the device info section, so the
 * device info limits are applied only when another section has already failed.
 */
package com.nornera.android.common.data;

import java.util.concurrent.TimeUnit;

public class ConfigSanitizer {

    /**
     * All limits are in milliseconds. Self-update time must lie within 1 hour to 7 days and
     * backoff within 15 minutes to 7 days. The user session update interval must be at least 10
     * seconds, the transmissions interval at least 1 hour, and the device info collection period
     * at least 2 hours.
     */
    private static long sessionMaxDuration = TimeUnit.DAYS.toMillis(7L);
    private static long sessionMinDuration = TimeUnit.HOURS.toMillis(1L);
    private static long periodMax = TimeUnit.DAYS.toMillis(7L);
    private static long periodMin = TimeUnit.MINUTES.toMillis(15L);
    private static long minPeriodDuration = TimeUnit.SECONDS.toMillis(10L);
    private static long minIntervalDuration = TimeUnit.HOURS.toMillis(1L);
    private static long minRetryInterval = TimeUnit.HOURS.toMillis(2L);
    /**
     * Upper bound on the installed-apps sample size; it is a count, not a time.
     */
    private static int maxRetryCount = 500;

    private boolean isWithinSessionRange(long duration) {
        return (duration <= sessionMaxDuration) && (duration >= sessionMinDuration);
    }

    private boolean isWithinPeriodRange(long duration) {
        return (duration <= periodMax) && (duration >= periodMin);
    }

    /**
     * Returns the same object when it is valid and null when given null. Otherwise it returns a
     * new config from toBuilder with each failing section replaced. The result is not checked
     * again, so it can still fail isConfigValid.
     */
    public CommonSdkConfig sanitize(CommonSdkConfig commonSdkConfig) {
        if (isConfigValid(commonSdkConfig)) {
            return commonSdkConfig;
        }

        if (commonSdkConfig != null) {
            CommonSdkConfig.CommonSdkConfigBuilder configBuilder = commonSdkConfig.toBuilder();

            ConfigHandlerConfig configHandlerConfig = commonSdkConfig.getConfigHandlerConfig();
            if (!isSessionValid(configHandlerConfig)) {
                // Both values pass through their clamps, and in-range values come out unchanged.
                // For example, a self-update time of 30 minutes becomes 3,600,000 ms, and a
                // backoff of 20 days becomes 604,800,000 ms.
                configBuilder.setConfigHandlerConfig(clampSessionBounds(configHandlerConfig));
            }

            UserSessionConfig userSessionConfig = commonSdkConfig.getUserSessionConfig();
            // A null user session section is left null, so the result can still fail
            // isConfigValid.
            if (!hasMinimumPeriod(userSessionConfig) && userSessionConfig != null && userSessionConfig.getUserSessionUpdateInterval() < minPeriodDuration) {
                // Raises the interval to 10,000 ms and carries over the app-open minimum interval
                // from the old section.
                configBuilder.setUserSessionConfig(new UserSessionConfig(minPeriodDuration, userSessionConfig.getAppOpenEventMinInterval()));
            }

            EventsConfig eventsConfig = commonSdkConfig.getEventsConfig();
            // A missing events section stays missing here as well. Only an interval below
            // 3,600,000 ms is raised; for example, 60,000 becomes 3,600,000.
            if (eventsConfig != null && eventsConfig.getTentativeTransmissionsInterval() < minIntervalDuration)
                configBuilder.setEventsConfig(eventsConfig.toBuilder().withTentativeTransmissionsInterval(minIntervalDuration).build());

            DeviceInfoConfig deviceInfoConfig = commonSdkConfig.getDeviceInfoConfig();
            // Each limit is applied only when it is out of range: the sample size is capped at 500
            // and the period is raised to 7,200,000 ms. For example, 800 apps and a 1-hour period
            // become 500 and 2 hours.
            if (deviceInfoConfig != null && !isRetryValid(deviceInfoConfig)) {
                DeviceInfoConfig.DeviceInfoConfigBuilder deviceInfoConfigBuilder = deviceInfoConfig.toBuilder();

                if (deviceInfoConfig.getInstalledAppsSampleSize() > maxRetryCount) {
                    deviceInfoConfigBuilder.setInstalledAppsSampleSize(maxRetryCount);
                }

                if (deviceInfoConfig.getCollectionPeriod() < minRetryInterval) {
                    deviceInfoConfigBuilder.setCollectionPeriod(minRetryInterval);
                }

                configBuilder.setDeviceInfoConfig(deviceInfoConfigBuilder.build());
            }

            return configBuilder.build();

        }

        return null;
    }

    /**
     * All three checked sections must pass. A null user session section or events section fails
     * its own check.
     */
    public boolean isConfigValid(CommonSdkConfig commonSdkConfig) {
        return (commonSdkConfig != null) &&
                isSessionValid(commonSdkConfig.getConfigHandlerConfig()) &&
                hasMinimumPeriod(commonSdkConfig.getUserSessionConfig()) &&
                hasMinimumTimeout(commonSdkConfig.getEventsConfig());
    }

    private ConfigHandlerConfig clampSessionBounds(ConfigHandlerConfig configHandlerConfig) {

        long selfUpdateTime = clampDuration(configHandlerConfig.getSelfUpdateTime());

        long backoffTime = clampPeriod(configHandlerConfig.getBackoffTime());

        return new ConfigHandlerConfig(
                selfUpdateTime,
                backoffTime);
    }

    /**
     * Bounds are inclusive. For example, 900,000 stays unchanged, while 899,999 becomes 900,000.
     */
    private long clampPeriod(long period) {
        if (period < periodMin) {
            return periodMin;
        }
        if (period > periodMax) {
            return periodMax;
        }
        return period;
    }

    private boolean hasMinimumTimeout(EventsConfig eventsConfig) {
        return (eventsConfig != null) && (eventsConfig.getTentativeTransmissionsInterval() >= minIntervalDuration);
    }

    /**
     * Both ranges are inclusive, so a backoff of exactly 900,000 ms and a self-update time of
     * exactly 7 days both pass.
     */
    private boolean isSessionValid(ConfigHandlerConfig configHandlerConfig) {
        return isWithinSessionRange(configHandlerConfig.getSelfUpdateTime()) &&
                isWithinPeriodRange(configHandlerConfig.getBackoffTime());
    }

    private boolean hasMinimumPeriod(UserSessionConfig userSessionConfig) {
        return (userSessionConfig != null) && (userSessionConfig.getUserSessionUpdateInterval() >= minPeriodDuration);
    }

    /**
     * Both limits are inclusive, so a sample size of 500 and a period of exactly 7,200,000 ms
     * pass.
     */
    private boolean isRetryValid(DeviceInfoConfig deviceInfoConfig) {
        return (deviceInfoConfig.getInstalledAppsSampleSize() <= maxRetryCount) &&
                (deviceInfoConfig.getCollectionPeriod() >= minRetryInterval);
    }

    private long clampDuration(long duration) {
        if (duration < sessionMinDuration) {
            return sessionMinDuration;
        }
        if (duration > sessionMaxDuration) {
            return sessionMaxDuration;
        }
        return duration;
    }
}
