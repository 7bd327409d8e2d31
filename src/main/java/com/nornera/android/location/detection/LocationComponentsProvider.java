/*
 * Read access to the location SDK's configuration, one getter per section, plus subscribe to start
 * following remote changes. LocationComponentsManager backs each getter with the config it
 * currently holds.
 */
package com.nornera.android.location.detection;

public interface LocationComponentsProvider {

    public ServiceConfig getServiceConfig();

    public UserApplicationsConfig getDistanceSettings();

    public VisitsClientConfig getVisitsClientConfig();

    public ScanConfig getScanConfig();

    public VisitDetectionConfig getVisitDetectionConfig();

    public VisitPredictionConfig getVisitPredictionConfig();

    public VisitsModeManagerConfig getModeManagerConfig();

    public VisitsStorageConfig getVisitsStorageConfig();

    public FingerprintGeneratorConfig getRetrySettings();

    public EnvironmentDetectorConfig getEnvironmentDetectorConfig();

    public LocalizationRefreshConfig getLocalizationRefreshConfig();

    /**
     * In LocationComponentsManager, the sections keep their construction-time values until this is
     * called.
     */
    public void subscribe();
}
