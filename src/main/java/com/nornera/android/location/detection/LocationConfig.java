package com.nornera.android.location.detection;

import com.nornera.android.common.data.RemoteConfig;
import com.nornera.android.location.core.LocationSdkDescriptor;

import org.json.JSONObject;

/**
 * The location section of the remote config, read into the mutable configs, and frozen into a
 * LocationSdkConfig. Sections that are absent keep their defaults.
 */
public class LocationConfig
{
    private final LocationSdkConfig.Builder builder = new LocationSdkConfig.Builder();

    /**
     * Best effort, like the common config: a section that fails to parse keeps its default.
     */
    public void loadFromPrefs(RemoteConfig config)
    {
        JSONObject location = config != null ? config.getProperty(LocationSdkDescriptor.NAME) : null;
        if (location == null)
        {
            return;
        }
        try
        {
            if (location.has("visit_detection"))
            {
                builder.setVisitDetectionConfig(new MutableLocationMatcherConfig(location.getJSONObject("visit_detection")).build());
            }
            if (location.has("visit_prediction"))
            {
                builder.setVisitPredictionConfig(new MutableGeofenceTrackingConfig(location.getJSONObject("visit_prediction")).build());
            }
            if (location.has("environment_detector"))
            {
                LocationRequestInfo environment = new LocationRequestInfo();
                environment.parseFromJSON(location.getJSONObject("environment_detector"));
                builder.setEnvironmentDetectorConfig(environment.toRequestConfig());
            }
            if (location.has("visits_storage"))
            {
                MutableDatabaseConfig storage = new MutableDatabaseConfig();
                storage.parseFromJSON(location.getJSONObject("visits_storage"));
                builder.setVisitsStorageConfig(storage.build());
            }
            if (location.has("visits_client"))
            {
                MutableVisitTrackerConfig client = new MutableVisitTrackerConfig();
                client.parseFromJSON(location.getJSONObject("visits_client"));
                builder.setVisitsClientConfig(client.build());
            }
            if (location.has("visits_mode_manager"))
            {
                MutablePlaceCategoryConfig modes = new MutablePlaceCategoryConfig();
                modes.parseFromJSON(location.getJSONObject("visits_mode_manager"));
                builder.setVisitsModeManagerConfig(modes.build());
            }
        }
        catch (Throwable t)
        {
            // Sections read before the failure stay applied.
        }
    }

    public LocationSdkConfig toImmutable()
    {
        return builder.build();
    }
}
