package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.ConsentManager;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.IrregularityDetector;
import com.nornera.android.common.data.SdkOptionsManager;
import com.nornera.android.common.data.SessionTracker;
import com.nornera.android.core.private_.CoreComponentsImpl;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationGeocoder;
import com.nornera.android.location.LocationNotifier;
import com.nornera.android.location.authentication.AuthenticationRegistrar;
import com.nornera.android.location.authentication.DefaultAuthenticationRegistrar;
import com.nornera.android.location.core.DefaultLocationInfoProvider;
import com.nornera.android.location.core.LocationInfoProvider;
import com.nornera.android.location.core.LocationJobController;
import com.nornera.android.location.core.LocationJobScheduler;

import java.util.Arrays;
import java.util.List;

/**
 * Builds the location components once, from the common components and the core ones, and hands
 * them to LocationServiceLocator.
 */
public class LocationServiceProviderImpl
{
    private final LocationComponentsProvider configProvider;
    private final LocationPrerequisites permissions;
    private final SystemLocationService systemLocationService;
    private final DeviceStateProvider deviceStateProvider;
    private final LocationInfoProvider locationInfoProvider;
    private final SessionTracker sessionTracker;
    private final LocationToggleState locationToggle;
    private final LocationJobController jobController;
    private final LocationRequestManager requestManager;
    private final ForegroundWatcher foregroundWatcher;
    private final LocationPermissionMonitor permissionMonitor;
    private final AuthenticationRegistrar authenticator;
    private final LocationProvider locationProvider;
    private final SyncManager syncManager;

    public LocationServiceProviderImpl(Context context, InLocoOptions options, CoreComponentsImpl coreComponents)
    {
        EventBus eventBus = ComponentLocator.getEventBus();
        ConsentManager consentManager = ComponentLocator.getConsentManager();
        TimeSource clock = ComponentLocator.getTimeSource();
        IrregularityDetector irregularityDetector = ComponentLocator.getIrregularityDetector();
        sessionTracker = ComponentLocator.getSessionTracker();

        configProvider = new LocationComponentsManager.LocationComponentsManagerBuilder()
                .setConfig(ComponentLocator.getRemoteConfigController().getConfig())
                .setEventBus(eventBus)
                .setPolicy(new LocationConfigValidator())
                .build();
        permissions = new LocationPrerequisites.LocationPrerequisitesBuilder()
                .setContext(context)
                .setEnvironmentProvider(ComponentLocator.getPermissionProvider())
                .setLocationFilter(irregularityDetector)
                .build();
        systemLocationService = new SystemLocationService.Builder()
                .setContext(context)
                .setSettings(permissions)
                .build();
        deviceStateProvider = new DeviceStateProvider(context, permissions);
        locationInfoProvider = new DefaultLocationInfoProvider(systemLocationService, irregularityDetector);

        SdkOptionsManager sdkOptions = SdkOptionsManager.getInstance(context);
        ServiceConfig serviceConfig = configProvider.getServiceConfig();
        locationToggle = new LocationToggleState.LocationToggleStateBuilder()
                .setDefaultEnabled(options.isVisitsEnabledByDefault())
                .setRuntimeOverride(sdkOptions.getLocationTrackingOverride())
                .setRemoteEnabled(serviceConfig != null ? serviceConfig.isVisitsEnabled() : null)
                .build();
        jobController = new LocationJobScheduler(context, coreComponents.getScheduler());

        requestManager = new LocationRequestManager.RequestManagerBuilder()
                .setTaskRunner(eventBus)
                .setLocationNotifier(new LocationNotifier(eventBus))
                .setClock(clock)
                .setVisitSource(configProvider)
                .build();
        foregroundWatcher = new ForegroundWatcher.ForegroundWatcherBuilder()
                .setTaskRunner(eventBus)
                .setVisitSource(configProvider)
                .setLocationRequester(requestManager)
                .setSettings(sessionTracker)
                .build();
        permissionMonitor = new LocationPermissionMonitor.Builder()
                .setContext(context)
                .setEventBus(eventBus)
                .setPermissions(permissions)
                .setExecutor(ThreadPools.getBackgroundPool())
                .setStorage(new LocationPermissionStorage(context))
                .build();
        authenticator = new DefaultAuthenticationRegistrar.DefaultAuthenticationRegistrarBuilder()
                .setStream(eventBus)
                .setUserParamsProvider(ComponentLocator.getRequestParamsSource())
                .setIrregularDeviceChecker(irregularityDetector)
                .setLocalizationManager(requestManager)
                .setLocationManagerHelper(systemLocationService)
                .build();

        VisitStorage visitStorage = new VisitStorage.Builder()
                .withContext(context)
                .withErrorReporter(ComponentLocator.getErrorReporter())
                .withConfig(configProvider)
                .withIdGenerator(clock)
                .build();
        syncManager = new SyncManager(context, eventBus, visitStorage, configProvider);
        LocationGeocoder geocoder = new LocationGeocoder(context);

        List<BaseLocationService> services = Arrays.<BaseLocationService>asList(
                new VisitsDetectionController.Builder(context, eventBus)
                        .setTimeSource(clock)
                        .setSessionHelper(configProvider)
                        .setConsentManager(consentManager)
                        .setPermissions(permissions)
                        .setStateStore(visitStorage)
                        .setLocationInfoProvider(locationInfoProvider)
                        .setSessionTracker(sessionTracker)
                        .build(),
                new FingerprintGenerator(context, eventBus, clock),
                new WifiScanComponent.ScannerBuilder(context, eventBus)
                        .setTimeProvider(clock)
                        .setScanProvider(deviceStateProvider)
                        .setNetworkProvider(configProvider)
                        .build(),
                new NetworkConnectionTracker.NetworkConnectionTrackerBuilder(context, eventBus)
                        .setClock(clock)
                        .setCarrierProvider(deviceStateProvider)
                        .setTelephonyCapabilities(systemLocationService)
                        .setNetworkStateProvider(new ConnectivityMonitor(context))
                        .setConnectivityChecker(permissions)
                        .build(),
                new GpsScanner(context, eventBus, systemLocationService, permissions, configProvider),
                new ActivityRecognitionManager(context, eventBus, configProvider, clock),
                new EnvironmentDetector.EnvironmentDetectorBuilder(context, eventBus)
                        .setTimeProvider(clock)
                        .setSettings(configProvider)
                        .build(),
                new LocationModeManager.Builder(context, eventBus)
                        .setModeProvider(configProvider)
                        .setSettingsProvider(consentManager)
                        .setModeStorage(visitStorage)
                        .build(),
                new VisitsPredictorTask.Builder(context, eventBus)
                        .setSettings(configProvider)
                        .setClock(clock)
                        .setPlatformConfig(consentManager)
                        .setStateStore(visitStorage)
                        .setPowerMonitor(permissions)
                        .build(),
                new GeofenceTracker.GeofenceTrackerBuilder(context, eventBus)
                        .setLocationPolicy(permissions)
                        .build(),
                new GeofenceManager(context, eventBus),
                new LocationUpdateManager.Builder(context, eventBus)
                        .setSettings(configProvider)
                        .setClock(clock)
                        .setPlatformConfig(consentManager)
                        .setStateStore(visitStorage)
                        .setPowerMonitor(permissions)
                        .build(),
                new WakeUpScheduler.Builder(context, eventBus)
                        .setStateProvider(configProvider)
                        .setClock(clock)
                        .setTaskScheduler(coreComponents.getScheduler())
                        .setDeviceStateChecker(consentManager)
                        .setPredictor(visitStorage)
                        .setWakeupPolicy(permissions)
                        .build(),
                new WindowCheckTask.Builder(context, eventBus)
                        .setSettings(configProvider)
                        .setClock(clock)
                        .setPlatformConfig(consentManager)
                        .build(),
                new StandbyBucketService.Builder(context, eventBus)
                        .setUsageEvents(ComponentLocator.getUsageStatsSource())
                        .setClock(clock)
                        .build(),
                new HealthEventManager.HealthEventManagerBuilder(context, eventBus)
                        .setWifiStateProvider(systemLocationService)
                        .setDeviceStateProvider(deviceStateProvider)
                        .setPowerStateProvider(permissions)
                        .setSensorStateProvider(consentManager)
                        .setLocationStateProvider(locationToggle)
                        .setNetworkStateProvider(coreComponents.getPackageInfoProvider())
                        .setLocationProvider(locationInfoProvider)
                        .build(),
                new CountryLimitedModeChecker.CountryLimitedModeCheckerBuilder(context, eventBus)
                        .setGeocoder(geocoder)
                        .setCountryConfig(consentManager)
                        .build());

        // The job scheduler keeps the work alive from Android 8.0 on, where background services
        // are stopped.
        LocationScheduler scheduler = Validator.isAboveOrEqualsAndroid26()
                && (serviceConfig == null || serviceConfig.isJobSchedulerEnabled())
                ? new JobServiceScheduler() : new LocationServiceScheduler();
        locationProvider = new LocationProvider(context, eventBus, services, scheduler, requestManager,
                configProvider, geocoder);
    }

    LocationComponentsProvider getConfigProvider()
    {
        return configProvider;
    }

    PermissionMonitor getPermissionMonitor()
    {
        return permissionMonitor;
    }

    Startable getForegroundWatcher()
    {
        return foregroundWatcher;
    }

    LocationProvider getLocationProvider()
    {
        return locationProvider;
    }

    LocationRequestManager getRequestManager()
    {
        return requestManager;
    }

    SyncManager getSyncManager()
    {
        return syncManager;
    }

    LocationToggle getLocationToggle()
    {
        return locationToggle;
    }

    LocationJobController getJobController()
    {
        return jobController;
    }

    AuthenticationRegistrar getAuthenticator()
    {
        return authenticator;
    }

    DeviceStateProvider getDeviceStateProvider()
    {
        return deviceStateProvider;
    }

    PlatformLocationService getSystemLocationService()
    {
        return systemLocationService;
    }

    LocationInfoProvider getLocationInfoProvider()
    {
        return locationInfoProvider;
    }

    SessionTracker getSessionTracker()
    {
        return sessionTracker;
    }
}
