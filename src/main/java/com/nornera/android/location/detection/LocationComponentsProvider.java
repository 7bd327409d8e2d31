package com.nornera.android.location.detection;

/**
 * Read access to each section of the current location configuration, plus subscribe to follow
 * remote changes.
 */
public interface LocationComponentsProvider {

    public ServiceConfig getIntervalSettings();

    public UserApplicationsConfig getDistanceSettings();

    public VisitsClientConfig getPowerSettings();

    public ScanConfig getPrimarySettings();

    public VisitDetectionConfig getSensorSettings();

    public VisitPredictionConfig getActivitySettings();

    public VisitsModeManagerConfig getGeofenceSettings();

    public VisitsStorageConfig getPassiveSettings();

    public FingerprintGeneratorConfig getRetrySettings();

    public EnvironmentDetectorConfig getNetworkSettings();

    public LocalizationRefreshConfig getBatchSettings();

    /**
     * Starts listening for configuration changes.
     */
    public void subscribe();
}
