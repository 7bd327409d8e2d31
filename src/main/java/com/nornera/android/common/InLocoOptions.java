/*
 * Configuration value for the SDK: an app id, five feature flags and a set of development device
 * ids. Instances come only from Builder. Its flag fields are nullable Booleans, so an unset option
 * can be told apart from an explicit false. The private constructor then replaces each null with
 * the matching constant default. equals and hashCode cover the same seven fields, so equal options
 * always hash alike.
 */
package com.nornera.android.common;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;

import java.util.Set;

@ApiAccess
public final class InLocoOptions
{
    /**
     * Fallback values are applied in the constructor whenever the matching builder field is null.
     * By default logging, visits and background wakeup are on, while screen tracking and required
     * privacy consent are off.
     */
    private final static boolean LOG_ENABLED_DEFAULT = true;
    private final static boolean VISITS_ENABLED_BY_DEFAULT = true;
    private final static boolean SCREEN_TRACKING_ENABLED_DEFAULT = false;
    private final static boolean PRIVACY_CONSENT_REQUIRED_DEFAULT = false;
    private static final boolean BACKGROUND_WAKEUP_ENABLED_DEFAULT = true;

    /**
     * These fields are assigned only in the private constructor, and there are no setters.
     */
    private String appId;
    private boolean visitsEnabledByDefault;
    private boolean screenTrackingEnabled;
    private boolean privacyConsentRequired;
    private boolean logEnabled;
    /**
     * Holds the same set reference the builder received, so later changes to that set show through
     * the getter, equals and hashCode.
     */
    private Set<String> developmentDevices;
    private boolean backgroundWakeupEnabled;

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // The getClass comparison means only exact InLocoOptions instances can be equal.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }

        InLocoOptions that = (InLocoOptions) obj;

        if (visitsEnabledByDefault != that.visitsEnabledByDefault)
        {
            return false;
        }
        if (screenTrackingEnabled != that.screenTrackingEnabled)
        {
            return false;
        }
        if (privacyConsentRequired != that.privacyConsentRequired)
        {
            return false;
        }
        if (logEnabled != that.logEnabled)
        {
            return false;
        }
        if (backgroundWakeupEnabled != that.backgroundWakeupEnabled)
        {
            return false;
        }
        // Null-safe comparison: two null app ids count as equal.
        if (appId != null ? !appId.equals(that.appId) : that.appId != null)
        {
            return false;
        }
        // Sets compare by content, and two null sets count as equal.
        return developmentDevices != null ? developmentDevices.equals(that.developmentDevices) : that.developmentDevices == null;
    }

    public String getAppId()
    {
        return appId;
    }

    public Set<String> getDevelopmentDevices()
    {
        return developmentDevices;
    }

    @Override
    public int hashCode()
    {
        // Worked example with a null app id, null devices and all defaults: 0, then 1 (visits
        // true), 31, 961, 29792 (log true), 923552, and finally 28630113 (wakeup true).
        int result = appId != null ? appId.hashCode() : 0;
        result = 31 * result + (visitsEnabledByDefault ? 1 : 0);
        result = 31 * result + (screenTrackingEnabled ? 1 : 0);
        result = 31 * result + (privacyConsentRequired ? 1 : 0);
        result = 31 * result + (logEnabled ? 1 : 0);
        result = 31 * result + (developmentDevices != null ? developmentDevices.hashCode() : 0);
        result = 31 * result + (backgroundWakeupEnabled ? 1 : 0);
        return result;
    }

    public boolean isBackgroundWakeupEnabled()
    {
        return backgroundWakeupEnabled;
    }

    public boolean isLogEnabled()
    {
        return logEnabled;
    }

    public boolean isPrivacyConsentRequired()
    {
        return privacyConsentRequired;
    }

    public boolean isScreenTrackingEnabled()
    {
        return screenTrackingEnabled;
    }

    public boolean isVisitsEnabledByDefault()
    {
        return visitsEnabledByDefault;
    }

    @Override
    public String toString()
    {
        return "InLocoOptions{" +
                "appId='" + appId + '\'' +
                ", visitsEnabledByDefault=" + visitsEnabledByDefault +
                ", screenTrackingEnabled=" + screenTrackingEnabled +
                ", privacyConsentRequired=" + privacyConsentRequired +
                ", logEnabled=" + logEnabled +
                ", developmentDevices=" + developmentDevices +
                ", backgroundWakeupEnabled=" + backgroundWakeupEnabled +
                '}';
    }

    /**
     * Each Boolean is unboxed only after a null check. Calling logEnabled(false) gives false,
     * while never calling it, or passing null, gives true.
     */
    private InLocoOptions(Builder builder)
    {
        appId = builder.appId;
        visitsEnabledByDefault = builder.visitsEnabledByDefault != null ? builder.visitsEnabledByDefault : VISITS_ENABLED_BY_DEFAULT;
        screenTrackingEnabled = builder.screenTrackingEnabled != null ? builder.screenTrackingEnabled : SCREEN_TRACKING_ENABLED_DEFAULT;
        privacyConsentRequired = builder.privacyConsentRequired != null ? builder.privacyConsentRequired : PRIVACY_CONSENT_REQUIRED_DEFAULT;
        logEnabled = builder.logEnabled != null ? builder.logEnabled : LOG_ENABLED_DEFAULT;
        developmentDevices = builder.developmentDevices;
        backgroundWakeupEnabled = builder.backgroundWakeupEnabled != null ? builder.backgroundWakeupEnabled : BACKGROUND_WAKEUP_ENABLED_DEFAULT;
    }

    @ApiAccess
    public static class Builder
    {
        private String appId;
        /**
         * These are boxed so that null can mean "not set" and later select the default.
         */
        private Boolean visitsEnabledByDefault;
        private Boolean screenTrackingEnabled;
        private Boolean privacyConsentRequired;
        private Boolean logEnabled;
        private Set<String> developmentDevices;
        private Boolean backgroundWakeupEnabled;

        public Builder appId(String appId)
        {
            this.appId = appId;
            return this;
        }

        /**
         * Passing null here sends the option back to its default.
         */
        public Builder visitsEnabledByDefault(Boolean visitsEnabledByDefault)
        {
            this.visitsEnabledByDefault = visitsEnabledByDefault;
            return this;
        }

        public Builder screenTrackingEnabled(Boolean screenTrackingEnabled)
        {
            this.screenTrackingEnabled = screenTrackingEnabled;
            return this;
        }

        public Builder privacyConsentRequired(Boolean privacyConsentRequired)
        {
            this.privacyConsentRequired = privacyConsentRequired;
            return this;
        }

        public Builder logEnabled(Boolean logEnabled)
        {
            this.logEnabled = logEnabled;
            return this;
        }

        /**
         * No copy or null check is made, and the reference is handed to the built options
         * unchanged.
         */
        public Builder developmentDevices(Set<String> developmentDevices)
        {
            this.developmentDevices = developmentDevices;
            return this;
        }

        public Builder backgroundWakeupEnabled(Boolean backgroundWakeupEnabled)
        {
            this.backgroundWakeupEnabled = backgroundWakeupEnabled;
            return this;
        }

        public InLocoOptions build()
        {
            // A missing app id only logs an error; an options object is still returned. An empty
            // string passes this check.
            if (appId == null)
            {
                DevLogger.e("InLocoOptions is missing App ID: SDK won't work if initialized with this InLocoOptions");
            }
            // Every call builds a new instance from the builder's current fields, so one builder
            // can produce several options objects.
            return new InLocoOptions(this);
        }

    }

}
