/*
 * Bus event that carries an EngageSdkConfig to subscribers. Equality, hash and text all delegate
 * to the wrapped config, so two events are equal exactly when their configs are equal or both are
 * null.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.BusEvent;

public class EngageSdkConfigEvent implements BusEvent {

    /**
     * Package-private, so code in this package reads the config directly, without a getter.
     */
    EngageSdkConfig engageSdkConfig;

    public EngageSdkConfigEvent(EngageSdkConfig engageSdkConfig) {
        this.engageSdkConfig = engageSdkConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        EngageSdkConfigEvent that = (EngageSdkConfigEvent) o;

        return engageSdkConfig != null ? engageSdkConfig.equals(that.engageSdkConfig) : that.engageSdkConfig == null;

    }

    @Override
    public int hashCode() {
        return engageSdkConfig != null ? engageSdkConfig.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "EngageSdkConfigEvent{" +
                "engageSdkConfig=" + engageSdkConfig +
                '}';
    }
}
