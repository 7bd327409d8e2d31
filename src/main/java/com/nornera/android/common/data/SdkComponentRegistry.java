package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.core.CommonModules;
import com.nornera.android.core.private_.ConditionalAction;
import com.nornera.android.core.private_.CoreComponents;
import com.nornera.android.core.private_.DateRequestSigner;
import com.nornera.android.core.private_.PackageInfoProvider;
import com.nornera.android.core.private_.PersistentTimeSource;
import com.nornera.android.core.private_.RequestSigner;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.private_.ThrowingAction;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.private_.TimeValuesStore;
import com.nornera.android.core.util.Clock;

/**
 * Builds every SDK component once, in dependency order, and keeps them for the getters below. Most
 * components share the same event bus, time source and permission checker, so swapping one of
 * these changes behaviour everywhere.
 */
public class SdkComponentRegistry
    implements SdkComponents
{

  private final CoreComponents coreComponents;

  private final EventBus preferences;
  private final TimeSource fileStorage;
  private final UsageStatsSource environment;
  private final RequestSigner dataStore;
  private final PermissionProvider sessionState;
  private final RequestScheduler settings;
  private final DeviceInfoProvider sdkConfig;
  private final ThrowingAction sessionManager;
  private final ConsentManager userSettings;
  private final LifecycleListener dataCollector;
  private final IdProvider appTracker;
  private final RequestParamsSource serviceProvider;
  private final ErrorReporter eventManager;
  private final ServiceGateway jobScheduler;
  private final RemoteConfigController eventSender;
  private final RegistrationProperties reporter;
  private final UserInfoStore trackingManager;
  private final SessionTracker screenTracker;
  private final EventSender adRecorder;
  private final Flushable sdkLifecycle;
  private final PeriodicTask sessionTracker;
  private final IrregularityDetector locationProvider;
  private final IrregularityMonitor adTracker;
  private final RecoveryScheduler recoveryHandler;
  private final Startable pushService;
  private final Scheduler notificationHandler;
  private final PovTrackerApi networkRequestProvider;

  /**
   * Statement order matters: each builder reads fields or locals assigned above it. Moving a
   * statement above its inputs either leaves a final field unassigned or passes a null dependency.
   */
  public SdkComponentRegistry(Context context, InLocoOptions options, CoreComponents coreComponents)
  {
    this.coreComponents = coreComponents;

    // The stored remote config may be null, for example on the first run. The version below falls
    // back to 0 in that case, and the config provider is handed the raw value.
    RemoteConfigStorage configStorage = new RemoteConfigStorage();
    RemoteConfig config = configStorage.load();

    Clock clock = coreComponents.getClock();
    TaskScheduler taskScheduler = coreComponents.getScheduler();
    ConfigSanitizer configSanitizer = new ConfigSanitizer();
    PackageInfoProvider packageInfoProvider = coreComponents.getPackageInfoProvider();

    preferences = new EventStreamDispatcher(context);
    fileStorage = new PersistentTimeSource(context, new TimeValuesStore(context));
    environment = new AndroidUsageStats(context);
    dataStore = new DateRequestSigner(fileStorage);
    sessionState = new PermissionChecker(context,
        preferences
    );
    settings = new JobRetryScheduler(context, taskScheduler);
    // The config provider is built early because scheduler flags, consent types, sampler limits
    // and request settings further down are all read from it.
    sdkConfig = new ConfigProvider.ConfigProviderBuilder()
        .setConfig(config)
        .setConfigFactory(new ConfigSanitizer())
        .setBus(preferences)
        .setSecondaryStore(dataStore)
        .setPrimaryStore(fileStorage)
        .setConfigFactory(configSanitizer)
        .setLocationStore(taskScheduler)
        .build();

    // Schedulers config defined by remote config
    CoreConfig appInfo = sdkConfig.getAppInfo();
    // Both scheduler flags are applied before any periodic scheduler or recovery task is created,
    // so those tasks are scheduled under the remote settings.
    taskScheduler.setOptimized(appInfo.isJobSchedulerEnabled());
    taskScheduler.setAlarmOptimized(appInfo.isAllowWhileIdleEnabled());

    // The flag is read once here. A later remote config update does not change this instance.
    sessionManager = new ConditionalAction(
        sdkConfig.getAppInfo().isConnectivityCheckEnabled(), context
    );
    SdkOptionsManager sdkOptionsManager = SdkOptionsManager.getInstance(context);
    UserConsent consent = sdkOptionsManager.getConsent();
    // Consent combines the local privacy option, the persisted consent, the SDK opt-out state and
    // the types from remote config. Privacy events and request params below depend on it, so it
    // must be built first.
    userSettings = new DefaultConsentManager.Builder()
        .setLocalOptOut(options.isPrivacyConsentRequired())
        .setConsentState(consent)
        .setConsentTypes(sdkConfig.getSensorInfo().getCountryCodes())
        .setSdkOptOut(sdkOptionsManager.isOptOut())
        .setRemoteOptOut(sdkConfig.getSensorInfo().isOptOut())
        .setEventBus(preferences)
        .setSettings(sdkOptionsManager)
        .build();
    dataCollector = new PrivacyEventManager.Builder()
        .setConsentManager(userSettings)
        .setStorage(fileStorage)
        .setEventBus(preferences)
        .build();

    appTracker = new InstallationIdProvider(context, options.getAppId());

    serviceProvider = new RequestParamsFactory.RequestParamsFactoryBuilder()
        .setContext(context)
        .setAppId(options.getAppId())
        .setTimeProvider(fileStorage)
        .setDisplayInfo(clock)
        .setConsentProvider(userSettings)
        .setSdkFilter(sessionState)
        .setPermissionProvider(packageInfoProvider)
        .build();

    // Periodic errors
    DatabaseConfig errorOptions = StorageOptions.createErrorNotifierOptions();
    EventsConfig eventsConfig = sdkConfig.getBuildInfo();
    // Each periodic scheduler gets its own registry, keyed by the same id as the scheduler, so
    // their wake-ups stay separate.
    RequestRegistry periodicErrorsWakeUpRegistry = new RequestRegistry(context, errorOptions.getManagerId());
    PeriodicRequestScheduler periodicErrorsRequestScheduler = new PeriodicRequestScheduler.Builder()
        .setContext(context)
        .setEventStream(preferences)
        .setId(errorOptions.getManagerId())
        .setClassName(SdkErrorReporter.class.getName())
        .setModule(CommonModules.ERROR_UPLOAD)
        .setRequestScheduler(settings)
        .setTimeProvider(fileStorage)
        .setSettings(RequestConfigs.createErrorNotifierOptions(eventsConfig))
        .setRegistry(periodicErrorsWakeUpRegistry)
        .setPermissionsHelper(sessionState)
        .build();

    // The error reporter is needed by the gateway, the fetcher and several later components, so it
    // is built before all of them.
    eventManager = new SdkErrorReporter.Builder()
        .setContext(context)
        .setAppId(options.getAppId())
        .setDispatchConfig(StorageOptions.createErrorNotifierOptions())
        .setDeviceInfoProvider(sdkConfig.getHardwareInfo())
        .setTimeZoneProvider(fileStorage)
        .setAdIdPolicy(userSettings)
        .setEventBus(preferences)
        .setSettingsProvider(sessionManager)
        .setNetworkConfig(periodicErrorsRequestScheduler)
        .build();

    jobScheduler = new ServiceGatewayImpl
        .Builder()
        .setConfig(serviceProvider)
        .setHttpClient(dataStore)
        .setLogger(eventManager)
        .setRequestQueue(sessionManager)
        .setEventQueue(preferences)
        .build();

    RemoteConfigFetcher fetcher;
    {
      RemoteConfigFetcher.Builder remoteConfigFetcherBuilder =
          new RemoteConfigFetcher.Builder()
              .setContext(context)
              .setApiClient(jobScheduler)
              .setLogger(eventManager);
      // With no stored config, version 0 is sent, so the fetcher treats the device as having no
      // config yet.
      long version = config != null ? config.getVersion() : 0;
      fetcher = remoteConfigFetcherBuilder
          .setVersion(version)
          .build();
    }

    {
      PeriodicRequestSettings remoteConfigSettings =
          RemoteConfigRequests.createRequest(sdkConfig.getNetworkInfo());
      RequestRegistry remoteConfigWakelockRegistry =
          new RequestRegistry(context, RemoteConfigRequests.REQUEST_TAG);

      // Same pattern as the other periodic schedulers: id, registry and class name identify this
      // job, and settings come from the events config.
      PeriodicRequestScheduler remoteConfigModule = new PeriodicRequestScheduler.Builder()
          .setContext(context)
          .setEventStream(preferences)
          .setId(RemoteConfigRequests.REQUEST_TAG)
          .setClassName(RemoteConfigManager.class.getName())
          .setModule(CommonModules.REMOTE_CONFIG)
          .setRequestScheduler(settings)
          .setTimeProvider(fileStorage)
          .setSettings(remoteConfigSettings)
          .setRegistry(remoteConfigWakelockRegistry)
          .setPermissionsHelper(sessionState)
          .build();

      eventSender = new RemoteConfigManager.Builder()
          .setDispatcher(preferences)
          .setFetcher(fetcher)
          .setStorage(configStorage)
          .setScheduler(remoteConfigModule)
          .build();
    }

    reporter = new RegistrationPropertiesManager(preferences, new PreferencesPropertiesStorage());
    trackingManager = new UserInfoStoreImpl(preferences, reporter);

    AppActionMonitor appActionMonitor = new AppActionMonitor();
    UserSessionDatabase userSessionDatabase = new UserSessionDatabase(context);
    screenTracker = new DefaultSessionTracker.Builder()
        .setContext(context)
        .setAppActionMonitor(appActionMonitor)
        .setTimeProvider(fileStorage)
        .setConfig(sdkConfig)
        .setUserSessionDatabase(userSessionDatabase)
        .setTrackingEnabled(options.isScreenTrackingEnabled())
        .setStream(preferences)
        .build();

    // Handed to the bus only after the error reporter exists, so bus thread errors reach a fully
    // built instance.
    preferences.setErrorReporter(new BusErrorReporter(eventManager));

    // Registration happens after every component the signer depends on is ready.
    dataStore.setEnabled(sdkConfig.getAppInfo().isRequestSigningEnabled());

    // Periodic events
    DatabaseConfig periodicEventsConfig = StorageOptions.createAnalyticsOptions();
    RequestRegistry periodicEventsWakeUpRegistry = new RequestRegistry(context, periodicEventsConfig.getManagerId());
    PeriodicRequestScheduler periodicAdapter = new PeriodicRequestScheduler.Builder()
        .setContext(context)
        .setEventStream(preferences)
        .setId(periodicEventsConfig.getManagerId())
        .setClassName(
            EventManager.class
                .getName())
        .setModule(CommonModules.EVENTS)
        .setRequestScheduler(settings)
        .setTimeProvider(fileStorage)
        .setSettings(RequestConfigs.createEventsOptions(eventsConfig))
        .setRegistry(periodicEventsWakeUpRegistry)
        .setPermissionsHelper(sessionState)
        .build();

    DatabaseConfig criticalEventsConfig = StorageOptions.createCriticalEventsOptions();

    // Shares the EventManager class name with the periodic adapter but has its own id, settings
    // and registry. This lets critical events be flushed on a separate schedule.
    PeriodicRequestScheduler instantAdapter = new PeriodicRequestScheduler.Builder()
        .setContext(context)
        .setEventStream(preferences)
        .setId(criticalEventsConfig.getManagerId())
        .setClassName(EventManager.class.getName())
        .setModule(CommonModules.EVENTS)
        .setRequestScheduler(settings)
        .setTimeProvider(fileStorage)
        .setSettings(RequestConfigs.createCriticalEventsOptions(eventsConfig))
        .setRegistry(new RequestRegistry(context, criticalEventsConfig.getManagerId()))
        .setPermissionsHelper(sessionState)
        .build();

    adRecorder = new EventManager.EventManagerBuilder()
        .setContext(context)
        .setErrorLogger(eventManager)
        .setEventStream(preferences)
        .setClock(fileStorage)
        .setNetworkState(dataStore)
        .setAppState(userSettings)
        .setDeviceInfo(serviceProvider)
        .setRetryPolicy(sessionManager)
        .setConfigProvider(sdkConfig)
        .setPeriodicScheduler(periodicAdapter)
        .setInstantScheduler(instantAdapter)
        .build();

    sdkLifecycle = new EventRegistrar(preferences, new RequestRouter(serviceProvider, fileStorage));

    sessionTracker = new PeriodicEventsManager.Builder()
        .setStream(preferences)
        .setUserParams(serviceProvider)
        .setTimeProvider(fileStorage)
        .build();

    // One collector instance is shared by the state sampler and the device info collector.
    TelephonyInfoCollector appUsageCollector = new TelephonyInfoCollector(context, sessionState);
    EvidenceCollector deviceStateSampler = new EvidenceCollector.Builder()
        .setAppPackageNames(appInfo.getRootAppsPackageNames())
        .setRootOnlyPackageNames(appInfo.getRootOnlyAppsPackageNames())
        .setUnwritablePaths(appInfo.getPathsNotWritable())
        .setRootProperties(appInfo.getRootProps())
        .setRootFiles(appInfo.getRootFiles())
        .setContext(context)
        .setRuntime(Runtime.getRuntime())
        .setPackageManagerHelper(packageInfoProvider)
        .setTelephonyInfoCollector(appUsageCollector)
        .build();
    locationProvider = new EmulatorDetector.Builder()
        .setEmulatorModels(appInfo.getEmulatorModels())
        .setEmulatorHardware(appInfo.getEmulatorHardware())
        .setEmulatorProducts(appInfo.getEmulatorProducts())
        .setEvidenceCollector(deviceStateSampler)
        .setContext(context)
        .setEventStream(preferences)
        .build();

    // The irregularity request window and the monitor's max window both come from
    // appInfo.getIrregularityEventSafetySendingInterval(), so they stay aligned.
    PeriodicRequestSettings irregularitySettings = IrregularityJobConfig.createRequest(appInfo.getIrregularityEventSafetySendingInterval());
    RequestRegistry irregularityRegistry = new RequestRegistry(context, IrregularityJobConfig.REQUEST_TAG);
    PeriodicRequestScheduler irregularityScheduler = new PeriodicRequestScheduler.Builder()
        .setContext(context)
        .setEventStream(preferences)
        .setId(IrregularityJobConfig.REQUEST_TAG)
        .setClassName(IrregularityMonitorImpl.class.getName())
        .setModule(CommonModules.SDK)
        .setRequestScheduler(settings)
        .setTimeProvider(fileStorage)
        .setSettings(irregularitySettings)
        .setRegistry(irregularityRegistry)
        .setPermissionsHelper(sessionState)
        .build();

    adTracker = new IrregularityMonitorImpl.Builder()
        .setTaskExecutor(preferences)
        .setDetector(locationProvider)
        .setScheduler(irregularityScheduler)
        .setStableWindow(appInfo.getIrregularityEventSendingInterval())
        .setMaxWindow(appInfo.getIrregularityEventSafetySendingInterval())
        .setStore(new IrregularityStore(context))
        .setClock(fileStorage)
        .build();

    // The recovery task is built with the core task scheduler, so it obeys the optimisation flags
    // set above.
    recoveryHandler = new RegistrationSender.Builder()
        .setEventSender(adRecorder)
        .setLogger(eventManager)
        .setDispatcher(preferences)
        .setRegistrationStorage(new PreferencesRegistrationStorage())
        .setProperties(reporter)
        .setTimeHelper(fileStorage)
        .setRegistrationProvider(serviceProvider)
        .setRegistrationState(new RegistrationRecovery(context, taskScheduler))
        .build();

    AppInfoCollector installedAppsCollector = AppInfoCollector.newBuilder()
        .setContext(context)
        .setLogger(eventManager)
        .setDataStore(packageInfoProvider)
        .build();
    DeviceInfoCollector deviceInfoCollector = new DeviceInfoCollector.Builder()
        .setHardwareInfoProvider(new HardwareInfoCollector(context))
        .setDisplayInfoProvider(new DisplayInfoReader(context))
        .setInstalledAppsProvider(installedAppsCollector)
        .setNetworkInfoProvider(new NetworkInfoCollector(context))
        .setDrmIdProvider(new MediaDrmDeviceIdProvider())
        .setBatteryInfoProvider(new BatteryInfoReader(context))
        .setRingtoneInfoProvider(new RingtoneInfoCollector(context))
        .setStorageInfoProvider(new StorageInfoCollector(context))
        .setNfcInfoProvider(new NfcStateCollector(context))
        .setGeneralInfoProvider(new GeneralInfoCollector(context))
        .setConfigurationInfoProvider(new ConfigurationInfoReader(context))
        .setMemoryInfoProvider(new ActivityMemoryProvider(context))
        .setTelephonyInfoProvider(appUsageCollector)
        .setWallpaperInfoProvider(new WallpaperInfoCollector(context, sessionState))
        .build();

    PeriodicRequestSettings deviceInfoSettings = DeviceDataRequestFactory.createDeviceDataRequest(sdkConfig.getLocationInfo());
    RequestRegistry deviceInfoRegistry = new RequestRegistry(context, DeviceDataRequestFactory.DEVICE_DATA_REQUEST_TAG);
    PeriodicRequestScheduler deviceInfoScheduler = new PeriodicRequestScheduler.Builder()
        .setContext(context)
        .setEventStream(preferences)
        .setId(DeviceDataRequestFactory.DEVICE_DATA_REQUEST_TAG)
        .setClassName(DeviceDataScheduler.class.getName())
        .setModule(CommonModules.SDK)
        .setRequestScheduler(settings)
        .setTimeProvider(fileStorage)
        .setSettings(deviceInfoSettings)
        .setRegistry(deviceInfoRegistry)
        .setPermissionsHelper(sessionState)
        .build();
    DeviceInfoUploader deviceInfoSender = new DeviceInfoUploader.DeviceInfoUploaderBuilder()
        .setDispatcher(adRecorder)
        .setProvider(serviceProvider)
        .setTracker(fileStorage)
        .build();

    notificationHandler = new DeviceDataScheduler.Builder()
        .setEventQueue(preferences)
        .setSettingsProvider(sdkConfig)
        .setRequestExecutor(deviceInfoSender)
        .setDataManager(deviceInfoScheduler)
        .setRequestFactory(deviceInfoCollector)
        .setContext(context)
        .build();

    pushService = InstallStateHandler.newBuilder()
        .setContext(context)
        .setEventStream(preferences)
        .setLogger(eventManager)
        .setStateProvider(InstallStateChecker.getInstance(context))
        .build();

    networkRequestProvider = new PovTracker.PovTrackerBuilder()
        .setStorage(new PovStorage(context))
        .setExecutor(preferences)
        .setEventSender(adRecorder)
        .setMetadataProvider(serviceProvider)
        .setTimeProvider(fileStorage)
        .build();
  }

  /**
   * Each getter returns the instance built in the constructor, which is the same object on every
   * call.
   */
  @Override
  public IdProvider getBackgroundTracker() {
    return appTracker;
  }

  @Override
  public PovTrackerApi getPersistentStorage() {
    return networkRequestProvider;
  }

  @Override
  public CoreComponents getNetworkProvider() {
    return coreComponents;
  }

  @Override
  public ErrorReporter getDeviceInfoProvider() {
    return eventManager;
  }

  @Override
  public EventBus getLocationProvider() {
    return preferences;
  }

  @Override
  public EventSender getAnalyticsProvider() {
    return adRecorder;
  }

  @Override
  public Flushable getSessionProvider() {
    return sdkLifecycle;
  }

  @Override
  public PeriodicTask getCacheProvider() {
    return sessionTracker;
  }

  @Override
  public DeviceInfoProvider getEventProvider() {
    return sdkConfig;
  }

  @Override
  public RemoteConfigController getConfigProvider() {
    return eventSender;
  }

  @Override
  public RequestParamsSource getRequestParamsSource() {
    return serviceProvider;
  }

  @Override
  public ConsentManager getConsentProvider() {
    return userSettings;
  }

  @Override
  public LifecycleListener getPrivacyProvider() {
    return dataCollector;
  }

  @Override
  public RequestSigner getTimeProvider() {
    return dataStore;
  }

  @Override
  public TimeSource getClockProvider() {
    return fileStorage;
  }

  @Override
  public ThrowingAction getAdProvider() {
    return sessionManager;
  }

  @Override
  public UserInfoStore getInstallProvider() {
    return trackingManager;
  }

  @Override
  public SessionTracker getUserProvider() {
    return screenTracker;
  }

  @Override
  public ServiceGateway getSettingsProvider() {
    return jobScheduler;
  }

  @Override
  public UsageStatsSource getCrashProvider() {
    return environment;
  }

  @Override
  public IrregularityDetector getSdkFilter() {
    return locationProvider;
  }

  @Override
  public PermissionProvider getAppStateProvider() {
    return sessionState;
  }

  @Override
  public RegistrationProperties getBatteryProvider() {
    return reporter;
  }

  @Override
  public RecoveryScheduler getRecoveryScheduler() {
    return recoveryHandler;
  }

  @Override
  public RequestScheduler getPowerProvider() {
    return settings;
  }

  @Override
  public Startable getPreferencesProvider() {
    return pushService;
  }

  @Override
  public Scheduler getSchedulerProvider() {
    return notificationHandler;
  }

  @Override
  public IrregularityMonitor getEncryptionProvider() {
    return adTracker;
  }
}
