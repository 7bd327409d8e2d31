/*
 * Holds two intervals in milliseconds, each defaulting to 10,000 ms. The no-argument constructor
 * uses both defaults, and the two-argument constructor replaces each null with its default. The
 * defaults are non-final statics, so changing them affects only configs constructed afterwards.
 */
package com.nornera.android.common.data;

import java.util.concurrent.TimeUnit;

public class UserSessionConfig
{
    // CONSTANTS
    public static long DEFAULT_USER_SESSION_UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(10);
    public static long DEFAULT_APP_OPEN_EVENT_MIN_INTERVAL = TimeUnit.SECONDS.toMillis(10);

    // FIELDS

    private long userSessionUpdateInterval;
    private long appOpenEventMinInterval;

    // CONSTRUCTORS
    public UserSessionConfig()
    {
        userSessionUpdateInterval = DEFAULT_USER_SESSION_UPDATE_INTERVAL;
        appOpenEventMinInterval = DEFAULT_APP_OPEN_EVENT_MIN_INTERVAL;
    }

    public UserSessionConfig(Long userSessionUpdateInterval, Long appOpenEventMinInterval)
    {
        // For example, new UserSessionConfig(null, 5000L) yields 10,000 ms for the update interval
        // and 5,000 ms for the app-open minimum.
        this.userSessionUpdateInterval = userSessionUpdateInterval != null ? userSessionUpdateInterval.longValue() : DEFAULT_USER_SESSION_UPDATE_INTERVAL;
        this.appOpenEventMinInterval = appOpenEventMinInterval != null ? appOpenEventMinInterval.longValue() : DEFAULT_APP_OPEN_EVENT_MIN_INTERVAL;
    }

    // METHODS
    public long getUserSessionUpdateInterval()
    {
        return userSessionUpdateInterval;
    }

    public long getAppOpenEventMinInterval()
    {
        return appOpenEventMinInterval;
    }

    @Override public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserSessionConfig that = (UserSessionConfig) o;

        if (userSessionUpdateInterval != that.userSessionUpdateInterval) return false;
        return appOpenEventMinInterval == that.appOpenEventMinInterval;

    }

    @Override public int hashCode()
    {
        // Each long is folded by XOR-ing its high and low halves. With the 10,000 ms default the
        // high half is zero, so the fold is 10,000, and the final hash is 31 × 10,000 + 10,000 =
        // 320,000.
        int result = (int) (userSessionUpdateInterval ^ (userSessionUpdateInterval >>> 32));
        result = 31 * result + (int) (appOpenEventMinInterval ^ (appOpenEventMinInterval >>> 32));
        return result;
    }

    @Override public String toString()
    {
        return "UserSessionConfig{" +
            "userSessionUpdateInterval=" + userSessionUpdateInterval +
            ", appOpenEventMinInterval=" + appOpenEventMinInterval +
            '}';
    }
}
