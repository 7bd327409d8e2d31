/*
 * Holds nullable startup options that can be filled from three sources: JSON through
 * OptionsConfigJson, an existing InLocoOptions object, or a key-value map with "inloco_"-prefixed
 * keys. toInLocoOptions() hands every field, nulls included, to the InLocoOptions builder. The
 * fields are package-private so that OptionsConfigJson can read and write them directly.
 */
package com.nornera.android.common.data;

import com.nornera.android.common.InLocoOptions;
import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.util.MapUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class InLocoOptionsConfig implements JsonModel
{
    /**
     * Boxed types let "absent" stay null, unlike false.
     */
    Boolean backgroundWakeupEnabled;
    Boolean visitsEnabledByDefault;
    Boolean screenTrackingEnabled;
    Boolean privacyConsentRequired;
    Boolean logEnabled;
    String appId;
    Set<String> developmentDevices;

    public InLocoOptionsConfig(){}

    public InLocoOptions toInLocoOptions(){
        return new InLocoOptions.Builder()
            .appId(appId)
            .visitsEnabledByDefault(visitsEnabledByDefault)
            .screenTrackingEnabled(screenTrackingEnabled)
            .privacyConsentRequired(privacyConsentRequired)
            .logEnabled(logEnabled)
            .developmentDevices(developmentDevices)
            .backgroundWakeupEnabled(backgroundWakeupEnabled)
            .build();
    }

    @Override
    public void parseFromJSON(JSONObject json){
        // OptionsConfigJson.fillFromJSON can raise NetworkException even though this method
        // declares nothing.
        OptionsConfigJson.fillFromJSON(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return OptionsConfigJson.toJSON(this);
    }

    /**
     * Starts from all-null fields, so any key missing from the JSON stays null.
     */
    public InLocoOptionsConfig(JSONObject json) throws NetworkException {
        this();
        parseFromJSON(json);
    }

    /**
     * The device set is stored as returned by getDevelopmentDevices(), not rebuilt.
     */
    public InLocoOptionsConfig(InLocoOptions inLocoOptions){
        appId = inLocoOptions.getAppId();
        visitsEnabledByDefault = inLocoOptions.isVisitsEnabledByDefault();
        screenTrackingEnabled = inLocoOptions.isScreenTrackingEnabled();
        privacyConsentRequired = inLocoOptions.isPrivacyConsentRequired();
        logEnabled = inLocoOptions.isLogEnabled();
        developmentDevices = inLocoOptions.getDevelopmentDevices();
        backgroundWakeupEnabled = inLocoOptions.isBackgroundWakeupEnabled();
    }

    public InLocoOptionsConfig(Map<String, Object> bundle){
        appId = MapUtils.getString(bundle, "inloco_app_id");
        visitsEnabledByDefault = MapUtils.getBoolean(bundle, "inloco_visits_enabled_by_default");
        screenTrackingEnabled = MapUtils.getBoolean(bundle, "inloco_screen_tracking_enabled");
        privacyConsentRequired = MapUtils.getBoolean(bundle, "inloco_privacy_consent_required");
        logEnabled = MapUtils.getBoolean(bundle, "inloco_log_enabled");
        backgroundWakeupEnabled = MapUtils.getBoolean(bundle, "inloco_background_wakeup_enabled");

        // The list is copied into a HashSet, so duplicate device IDs collapse into one entry. A
        // missing list leaves developmentDevices null.
        List<String> devices = MapUtils.getList(bundle, "inloco_development_devices");
        if (devices != null){
            developmentDevices = new HashSet<>(devices);
        }
    }
}
