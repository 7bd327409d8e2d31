/*
 * Holds the location-tracking toggle as three atomically held values: a default, an optional
 * runtime override and a remote flag. The local state is the override when one is set, otherwise
 * the default. The active state additionally requires the remote flag. setEnabled stores an
 * override and then starts or stops the location provider. The provider is started only if the
 * consent manager is enabled and the toggle is active.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.core.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class LocationToggleState implements LocationToggle
{
    private static final String TAG = Logger.getTag(LocationToggleState.class);
    private AtomicBoolean defaultEnabled;
    /**
     * Null means no runtime override, so isEnabledLocally falls back to defaultEnabled.
     */
    private AtomicReference<Boolean> runtimeOverride;
    private AtomicBoolean remoteEnabled;

    private void applyState()
    {
        // Both consent and the active state are required to start; any other combination calls
        // stop on the provider.
        if (ComponentLocator.getConsentManager().isEnabled() && isActive())
        {
            LocationServiceLocator.getLocationProvider().start();
        } else
        {
            LocationServiceLocator.getLocationProvider().stop();
        }
    }

    @Override
    public boolean isEnabledLocally() {
        final Boolean runtime = getRuntimeOverride();
        return runtime != null ? runtime : isDefaultEnabled();
    }

    @Override
    public boolean isActive()
    {
        return isEnabledLocally() && isRemoteEnabled();
    }

    @Override
    public String getDisabledReason() {
        if (!isEnabledLocally()) {
            // The local state is checked first, so a toggle that is off both locally and remotely
            // reports a local reason.
            return getRuntimeOverride() != null
                    ? "locally_disabled_at_runtime"
                    : "locally_disabled_by_default";
        }
        if (!isRemoteEnabled()) {
            return "remotely_disabled";
        }
        return "enabled";
    }

    /**
     * INTERNAL USE ONLY
     */
    public boolean isDefaultEnabled()
    {
        return defaultEnabled.get();
    }

    /**
     * INTERNAL USE ONLY
     */
    public Boolean getRuntimeOverride()
    {
        return runtimeOverride.get();
    }

    /**
     * INTERNAL USE ONLY
     */
    public boolean isRemoteEnabled()
    {
        return remoteEnabled.get();
    }

    private LocationToggleState(LocationToggleStateBuilder builder)
    {
        // Builder values left unset make the default and remote flags true; an unset override
        // stays null.
        defaultEnabled = new AtomicBoolean((builder.defaultEnabled != null ? builder.defaultEnabled : true));
        runtimeOverride = new AtomicReference<>(builder.runtimeOverride);
        remoteEnabled = new AtomicBoolean((builder.remoteEnabled != null ? builder.remoteEnabled : true));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The new override replaces any earlier one; this method cannot clear it back to null.
        runtimeOverride.set(enabled);
        applyState();
    }

    public static class LocationToggleStateBuilder
    {
        private Boolean defaultEnabled;
        private Boolean runtimeOverride;
        private Boolean remoteEnabled;

        public LocationToggleStateBuilder()
        {

        }

        public LocationToggleStateBuilder setDefaultEnabled(Boolean defaultEnabled)
        {
            this.defaultEnabled = defaultEnabled;
            return this;
        }

        public LocationToggleStateBuilder setRuntimeOverride(Boolean runtimeOverride)
        {
            this.runtimeOverride = runtimeOverride;
            return this;
        }

        public LocationToggleStateBuilder setRemoteEnabled(Boolean remoteEnabled)
        {
            this.remoteEnabled = remoteEnabled;
            return this;
        }

        public LocationToggleState build()
        {
            return new LocationToggleState(this);
        }
    }
}
