/*
 * Names the configuration keys and records, in a static map, the resource type ("string", "bool"
 * or "array") each one is read as. The map is filled once, when the class is initialized. Every
 * constant in Keys has an entry.
 */
package com.nornera.android.common.data;

import java.util.HashMap;
import java.util.Map;

public class ConfigDefaults
{
    // Resource type under which each configuration key is declared
    public static Map<String, String> keyTypes;

    static
    {
        // The map is a plain HashMap held in a public, non-final field, so later writes by other
        // code would be visible everywhere.
        keyTypes = new HashMap<>();
        keyTypes.put(Keys.appId, "string");
        keyTypes.put(Keys.visitsEnabledByDefault, "bool");
        keyTypes.put(Keys.screenTrackingEnabled, "bool");
        keyTypes.put(Keys.privacyConsentRequired, "bool");
        keyTypes.put(Keys.logEnabled, "bool");
        keyTypes.put(Keys.developmentDevices, "array");
        keyTypes.put(Keys.backgroundWakeupEnabled, "bool");
    }

    /**
     * The private constructor stops instantiation; only the static members are used.
     */
    private ConfigDefaults()
    {
    }

    /**
     * Interface fields are implicitly public static final, so these are compile-time string
     * constants.
     */
    public interface Keys
    {
        String appId = "inloco_app_id";
        String visitsEnabledByDefault = "inloco_visits_enabled_by_default";
        String screenTrackingEnabled  = "inloco_screen_tracking_enabled";
        String privacyConsentRequired = "inloco_privacy_consent_required";
        String logEnabled = "inloco_log_enabled";
        String developmentDevices = "inloco_development_devices";
        String backgroundWakeupEnabled = "inloco_background_wakeup_enabled";
    }
}
