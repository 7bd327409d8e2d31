/*
 * Builds the SDK's whole component graph once, in the constructor, and exposes each piece through
 * the SdkComponents getters that ComponentLocator reads. The stored remote config is loaded first
 * and feeds deviceInfoProvider. Its settings then drive the task scheduler flags, consent, request
 * signing, event upload, irregularity detection, device data collection and the periodic jobs.
 * Most components share the same eventBus, timeSource, requestSigner, requestScheduler and
 * permissionProvider instances. Each periodic job is a PeriodicRequestScheduler with its own id
 * and RequestRegistry. Every field is final and set only here, so the getters just return it.
 */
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

public class SdkComponentRegistry
    implements SdkComponents
{

  /**
   * Supplies the clock, the task scheduler and the package info provider used during construction.
   * It is also returned unchanged by getCoreComponents.
   */
  private final CoreComponents coreComponents;

  private final EventBus eventBus;
  private final TimeSource timeSource;
  private final UsageStatsSource usageStatsSource;
  private final RequestSigner requestSigner;
  private final PermissionProvider permissionProvider;
  private final RequestScheduler requestScheduler;
  private final DeviceInfoProvider deviceInfoProvider;
  private final ThrowingAction throwingAction;
  private final ConsentManager consentManager;
  private final LifecycleListener privacyEventManager;
  private final IdProvider installationIdProvider;
  private final RequestParamsSource requestParamsSource;
  private final ErrorReporter errorReporter;
  private final ServiceGateway serviceGateway;
  private final RemoteConfigController remoteConfigController;
  private final RegistrationProperties registrationProperties;
  private final UserInfoStore userInfoStore;
  private final SessionTracker sessionTracker;
  private final EventSender eventSender;
  private final Flushable eventRegistrar;
  private final PeriodicTask periodicEventsManager;
  private final IrregularityDetector irregularityDetector;
  private final IrregularityMonitor irregularityMonitor;
  private final RecoveryScheduler recoveryScheduler;
  private final Startable installStateHandler;
  private final Scheduler deviceDataScheduler;
  private final PovTrackerApi povTracker;

  public SdkComponentRegistry(Context context, InLocoOptions options, CoreComponents coreComponents)
  {
    this.coreComponents = coreComponents;

    RemoteConfigStorage configStorage = new RemoteConfigStorage();
    // May be null, which the remote config fetcher below turns into version 0.
    RemoteConfig config = configStorage.load();

    Clock clock = coreComponents.getClock();
    TaskScheduler taskScheduler = coreComponents.getScheduler();
    ConfigSanitizer configSanitizer = new ConfigSanitizer();
    PackageInfoProvider packageInfoProvider = coreComponents.getPackageInfoProvider();

    // Built first because nearly every later component takes it as event stream, dispatcher,
    // executor or task executor.
    eventBus = new EventStreamDispatcher(context);
    timeSource = new PersistentTimeSource(context, new TimeValuesStore(context));
    usageStatsSource = new AndroidUsageStats(context);
    // Wraps timeSource. Its enabled flag is set near the end of the constructor, once the app
    // config is known.
    requestSigner = new DateRequestSigner(timeSource);
    permissionProvider = new PermissionChecker(context,
        eventBus
    );
    requestScheduler = new JobRetryScheduler(context, taskScheduler);
    // Every later read of remote settings goes through this object, including getAppInfo,
    // getSensorInfo, getBuildInfo, getNetworkInfo, getLocationInfo and getHardwareInfo. It must
    // therefore be built before any of them.
    deviceInfoProvider = new ConfigProvider.ConfigProviderBuilder()
        .setConfig(config)
        .setConfigFactory(new ConfigSanitizer())
        .setBus(eventBus)
        .setSecondaryStore(requestSigner)
        .setPrimaryStore(timeSource)
        .setConfigFactory(configSanitizer)
        .setLocationStore(taskScheduler)
        .build();

    // Schedulers config defined by remote config
    CoreConfig appInfo = deviceInfoProvider.getAppInfo();
    // Applied to the shared task scheduler before the components below that receive it are
    // created.
    taskScheduler.setOptimized(appInfo.isJobSchedulerEnabled());
    taskScheduler.setAlarmOptimized(appInfo.isAllowWhileIdleEnabled());

    // The connectivity-check flag is read from the app config once, here.
    throwingAction = new ConditionalAction(
        deviceInfoProvider.getAppInfo().isConnectivityCheckEnabled(), context
    );
    SdkOptionsManager sdkOptionsManager = SdkOptionsManager.getInstance(context);
    // Stored consent and SDK opt-out come from the SdkOptionsManager singleton. The manager itself
    // is passed in as settings, alongside the local flag from options, the remote opt-out and the
    // country codes from the sensor info.
    UserConsent consent = sdkOptionsManager.getConsent();
    consentManager = new DefaultConsentManager.Builder()
        .setLocalOptOut(options.isPrivacyConsentRequired())
        .setConsentState(consent)
        .setConsentTypes(deviceInfoProvider.getSensorInfo().getCountryCodes())
        .setSdkOptOut(sdkOptionsManager.isOptOut())
        .setRemoteOptOut(deviceInfoProvider.getSensorInfo().isOptOut())
        .setEventBus(eventBus)
        .setSettings(sdkOptionsManager)
        .build();
    // Shares consentManager, eventBus and timeSource with the rest of the graph.
    privacyEventManager = new PrivacyEventManager.Builder()
        .setConsentManager(consentManager)
        .setStorage(timeSource)
        .setEventBus(eventBus)
        .build();

    // Depends only on the context and the app id from options.
    installationIdProvider = new InstallationIdProvider(context, options.getAppId());

    // The service gateway, event sender, event registrar, periodic events manager, registration
    // sender, device info uploader and POV tracker all take this one instance. It therefore has to
    // exist before any of them.
    requestParamsSource = new RequestParamsFactory.RequestParamsFactoryBuilder()
        .setContext(context)
        .setAppId(options.getAppId())
        .setTimeProvider(timeSource)
        .setDisplayInfo(clock)
        .setConsentProvider(consentManager)
        .setSdkFilter(permissionProvider)
        .setPermissionProvider(packageInfoProvider)
        .build();

    // Periodic errors
    DatabaseConfig errorOptions = StorageOptions.createErrorNotifierOptions();
    // Reused for the error, analytics and critical-event request settings below.
    EventsConfig eventsConfig = deviceInfoProvider.getBuildInfo();
    // The manager id from the error notifier options serves as both this registry's name and the
    // scheduler id. The scheduler records SdkErrorReporter's class name under the ERROR_UPLOAD
    // module.
    RequestRegistry periodicErrorsWakeUpRegistry = new RequestRegistry(context, errorOptions.getManagerId());
    PeriodicRequestScheduler periodicErrorsRequestScheduler = new PeriodicRequestScheduler.Builder()
        .setContext(context)
        .setEventStream(eventBus)
        .setId(errorOptions.getManagerId())
        .setClassName(SdkErrorReporter.class.getName())
        .setModule(CommonModules.ERROR_UPLOAD)
        .setRequestScheduler(requestScheduler)
        .setTimeProvider(timeSource)
        .setSettings(RequestConfigs.createErrorNotifierOptions(eventsConfig))
        .setRegistry(periodicErrorsWakeUpRegistry)
        .setPermissionsHelper(permissionProvider)
        .build();

    // Built before serviceGateway, the remote config fetcher, the event sender, the registration
    // sender, the app info collector and the install state handler, since each of them takes it as
    // a logger.
    errorReporter = new SdkErrorReporter.Builder()
        .setContext(context)
        .setAppId(options.getAppId())
        .setDispatchConfig(StorageOptions.createErrorNotifierOptions())
        .setDeviceInfoProvider(deviceInfoProvider.getHardwareInfo())
        .setTimeZoneProvider(timeSource)
        .setAdIdPolicy(consentManager)
        .setEventBus(eventBus)
        .setSettingsProvider(throwingAction)
        .setNetworkConfig(periodicErrorsRequestScheduler)
        .build();

    // Needs requestParamsSource, requestSigner, errorReporter, throwingAction and eventBus, so it
    // comes after all of them.
    serviceGateway = new ServiceGatewayImpl
        .Builder()
        .setConfig(requestParamsSource)
        .setHttpClient(requestSigner)
        .setLogger(errorReporter)
        .setRequestQueue(throwingAction)
        .setEventQueue(eventBus)
        .build();

    RemoteConfigFetcher fetcher;
    {
      RemoteConfigFetcher.Builder remoteConfigFetcherBuilder =
          new RemoteConfigFetcher.Builder()
              .setContext(context)
              .setApiClient(serviceGateway)
              .setLogger(errorReporter);
      // With no stored config the fetcher starts from version 0. Otherwise it starts from the
      // stored config's version.
      long version = config != null ? config.getVersion() : 0;
      fetcher = remoteConfigFetcherBuilder
          .setVersion(version)
          .build();
    }

    {
      // The request settings come from the network info in the current config, and the REQUEST_TAG
      // constant names both the registry and the scheduler id.
      PeriodicRequestSettings remoteConfigSettings =
          RemoteConfigRequests.createRequest(deviceInfoProvider.getNetworkInfo());
      RequestRegistry remoteConfigWakelockRegistry =
          new RequestRegistry(context, RemoteConfigRequests.REQUEST_TAG);

      PeriodicRequestScheduler remoteConfigModule = new PeriodicRequestScheduler.Builder()
          .setContext(context)
          .setEventStream(eventBus)
          .setId(RemoteConfigRequests.REQUEST_TAG)
          .setClassName(RemoteConfigManager.class.getName())
          .setModule(CommonModules.REMOTE_CONFIG)
          .setRequestScheduler(requestScheduler)
          .setTimeProvider(timeSource)
          .setSettings(remoteConfigSettings)
          .setRegistry(remoteConfigWakelockRegistry)
          .setPermissionsHelper(permissionProvider)
          .build();

      // Receives the same configStorage that the stored config was loaded from at the start of
      // this constructor.
      remoteConfigController = new RemoteConfigManager.Builder()
          .setDispatcher(eventBus)
          .setFetcher(fetcher)
          .setStorage(configStorage)
          .setScheduler(remoteConfigModule)
          .build();
    }

    // Backed by PreferencesPropertiesStorage. userInfoStore on the next line wraps this same
    // instance.
    registrationProperties = new RegistrationPropertiesManager(eventBus, new PreferencesPropertiesStorage());
    userInfoStore = new UserInfoStoreImpl(eventBus, registrationProperties);

    AppActionMonitor appActionMonitor = new AppActionMonitor();
    UserSessionDatabase userSessionDatabase = new UserSessionDatabase(context);
    // Whether tracking is enabled comes from the integrator's options, not from remote config.
    sessionTracker = new DefaultSessionTracker.Builder()
        .setContext(context)
        .setAppActionMonitor(appActionMonitor)
        .setTimeProvider(timeSource)
        .setConfig(deviceInfoProvider)
        .setUserSessionDatabase(userSessionDatabase)
        .setTrackingEnabled(options.isScreenTrackingEnabled())
        .setStream(eventBus)
        .build();

    // Handed to the bus only after the error reporter exists, so bus thread errors reach a fully
    // built instance.
    eventBus.setErrorReporter(new BusErrorReporter(errorReporter));

    // The flag is set after the signer has already been handed to deviceInfoProvider,
    // serviceGateway and requestParamsSource, so they all see the same switched instance.
    requestSigner.setEnabled(deviceInfoProvider.getAppInfo().isRequestSigningEnabled());

    // Periodic events
    DatabaseConfig periodicEventsConfig = StorageOptions.createAnalyticsOptions();
    // The analytics manager id names both this registry and the scheduler id. The scheduler runs
    // under the EVENTS module with the events request settings.
    RequestRegistry periodicEventsWakeUpRegistry = new RequestRegistry(context, periodicEventsConfig.getManagerId());
    PeriodicRequestScheduler periodicAdapter = new PeriodicRequestScheduler.Builder()
        .setContext(context)
        .setEventStream(eventBus)
        .setId(periodicEventsConfig.getManagerId())
        .setClassName(
            EventManager.class
                .getName())
        .setModule(CommonModules.EVENTS)
        .setRequestScheduler(requestScheduler)
        .setTimeProvider(timeSource)
        .setSettings(RequestConfigs.createEventsOptions(eventsConfig))
        .setRegistry(periodicEventsWakeUpRegistry)
        .setPermissionsHelper(permissionProvider)
        .build();

    DatabaseConfig criticalEventsConfig = StorageOptions.createCriticalEventsOptions();

    // Second EventManager scheduler, also under EVENTS. It is told apart from periodicAdapter by
    // the critical-events manager id, its own registry and the critical-events settings.
    PeriodicRequestScheduler instantAdapter = new PeriodicRequestScheduler.Builder()
        .setContext(context)
        .setEventStream(eventBus)
        .setId(criticalEventsConfig.getManagerId())
        .setClassName(EventManager.class.getName())
        .setModule(CommonModules.EVENTS)
        .setRequestScheduler(requestScheduler)
        .setTimeProvider(timeSource)
        .setSettings(RequestConfigs.createCriticalEventsOptions(eventsConfig))
        .setRegistry(new RequestRegistry(context, criticalEventsConfig.getManagerId()))
        .setPermissionsHelper(permissionProvider)
        .build();

    // Takes both adapters: periodicAdapter as the periodic scheduler and instantAdapter as the
    // instant one.
    eventSender = new EventManager.EventManagerBuilder()
        .setContext(context)
        .setErrorLogger(errorReporter)
        .setEventStream(eventBus)
        .setClock(timeSource)
        .setNetworkState(requestSigner)
        .setAppState(consentManager)
        .setDeviceInfo(requestParamsSource)
        .setRetryPolicy(throwingAction)
        .setConfigProvider(deviceInfoProvider)
        .setPeriodicScheduler(periodicAdapter)
        .setInstantScheduler(instantAdapter)
        .build();

    // Wraps requestParamsSource and timeSource in a RequestRouter that it alone uses.
    eventRegistrar = new EventRegistrar(eventBus, new RequestRouter(requestParamsSource, timeSource));

    periodicEventsManager = new PeriodicEventsManager.Builder()
        .setStream(eventBus)
        .setUserParams(requestParamsSource)
        .setTimeProvider(timeSource)
        .build();

    // The evidence collector and the device info collector below share this one instance.
    TelephonyInfoCollector appUsageCollector = new TelephonyInfoCollector(context, permissionProvider);
    // The package names, unwritable paths, root properties and root files all come from the app
    // config, so remote config changes these lists.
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
    // Combines the emulator model, hardware and product lists from the app config with the
    // evidence collector above.
    irregularityDetector = new EmulatorDetector.Builder()
        .setEmulatorModels(appInfo.getEmulatorModels())
        .setEmulatorHardware(appInfo.getEmulatorHardware())
        .setEmulatorProducts(appInfo.getEmulatorProducts())
        .setEvidenceCollector(deviceStateSampler)
        .setContext(context)
        .setEventStream(eventBus)
        .build();

    // The irregularity request window and the monitor's max window both come from
    // appInfo.getIrregularityEventSafetySendingInterval(), so they stay aligned.
    PeriodicRequestSettings irregularitySettings = IrregularityJobConfig.createRequest(appInfo.getIrregularityEventSafetySendingInterval());
    RequestRegistry irregularityRegistry = new RequestRegistry(context, IrregularityJobConfig.REQUEST_TAG);
    PeriodicRequestScheduler irregularityScheduler = new PeriodicRequestScheduler.Builder()
        .setContext(context)
        .setEventStream(eventBus)
        .setId(IrregularityJobConfig.REQUEST_TAG)
        .setClassName(IrregularityMonitorImpl.class.getName())
        .setModule(CommonModules.SDK)
        .setRequestScheduler(requestScheduler)
        .setTimeProvider(timeSource)
        .setSettings(irregularitySettings)
        .setRegistry(irregularityRegistry)
        .setPermissionsHelper(permissionProvider)
        .build();

    // The stable window uses the event sending interval, while the max window uses the same safety
    // interval as the scheduler settings above.
    irregularityMonitor = new IrregularityMonitorImpl.Builder()
        .setTaskExecutor(eventBus)
        .setDetector(irregularityDetector)
        .setScheduler(irregularityScheduler)
        .setStableWindow(appInfo.getIrregularityEventSendingInterval())
        .setMaxWindow(appInfo.getIrregularityEventSafetySendingInterval())
        .setStore(new IrregularityStore(context))
        .setClock(timeSource)
        .build();

    // The sender itself serves as recoveryScheduler. It gets a RegistrationRecovery over the same
    // taskScheduler whose flags were set from the app config.
    recoveryScheduler = new RegistrationSender.Builder()
        .setEventSender(eventSender)
        .setLogger(errorReporter)
        .setDispatcher(eventBus)
        .setRegistrationStorage(new PreferencesRegistrationStorage())
        .setProperties(registrationProperties)
        .setTimeHelper(timeSource)
        .setRegistrationProvider(requestParamsSource)
        .setRegistrationState(new RegistrationRecovery(context, taskScheduler))
        .build();

    // Takes packageInfoProvider as its data store and errorReporter as its logger.
    AppInfoCollector installedAppsCollector = AppInfoCollector.newBuilder()
        .setContext(context)
        .setLogger(errorReporter)
        .setDataStore(packageInfoProvider)
        .build();
    // Gathers every device information source that deviceDataScheduler draws on. The telephony
    // source is the same collector the evidence collector uses.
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
        .setWallpaperInfoProvider(new WallpaperInfoCollector(context, permissionProvider))
        .build();

    // The device data job settings come from the location info in the current config.
    PeriodicRequestSettings deviceInfoSettings = DeviceDataRequestFactory.createDeviceDataRequest(deviceInfoProvider.getLocationInfo());
    RequestRegistry deviceInfoRegistry = new RequestRegistry(context, DeviceDataRequestFactory.DEVICE_DATA_REQUEST_TAG);
    PeriodicRequestScheduler deviceInfoScheduler = new PeriodicRequestScheduler.Builder()
        .setContext(context)
        .setEventStream(eventBus)
        .setId(DeviceDataRequestFactory.DEVICE_DATA_REQUEST_TAG)
        .setClassName(DeviceDataScheduler.class.getName())
        .setModule(CommonModules.SDK)
        .setRequestScheduler(requestScheduler)
        .setTimeProvider(timeSource)
        .setSettings(deviceInfoSettings)
        .setRegistry(deviceInfoRegistry)
        .setPermissionsHelper(permissionProvider)
        .build();
    // Sends through eventSender, with requestParamsSource as the provider and timeSource as the
    // tracker.
    DeviceInfoUploader deviceInfoSender = new DeviceInfoUploader.DeviceInfoUploaderBuilder()
        .setDispatcher(eventSender)
        .setProvider(requestParamsSource)
        .setTracker(timeSource)
        .build();

    // Ties together the settings from deviceInfoProvider, the uploader, the job scheduler and the
    // collector, which serves as the request factory.
    deviceDataScheduler = new DeviceDataScheduler.Builder()
        .setEventQueue(eventBus)
        .setSettingsProvider(deviceInfoProvider)
        .setRequestExecutor(deviceInfoSender)
        .setDataManager(deviceInfoScheduler)
        .setRequestFactory(deviceInfoCollector)
        .setContext(context)
        .build();

    // Takes its state from the InstallStateChecker singleton for this context.
    installStateHandler = InstallStateHandler.newBuilder()
        .setContext(context)
        .setEventStream(eventBus)
        .setLogger(errorReporter)
        .setStateProvider(InstallStateChecker.getInstance(context))
        .build();

    // Persists through PovStorage and sends through the shared eventSender.
    povTracker = new PovTracker.PovTrackerBuilder()
        .setStorage(new PovStorage(context))
        .setExecutor(eventBus)
        .setEventSender(eventSender)
        .setMetadataProvider(requestParamsSource)
        .setTimeProvider(timeSource)
        .build();
  }

  /**
   * Each getter returns the instance built in the constructor, so repeated calls give the same
   * object.
   */
  @Override
  public IdProvider getInstallationIdProvider() {
    return installationIdProvider;
  }

  @Override
  public PovTrackerApi getPovTracker() {
    return povTracker;
  }

  @Override
  public CoreComponents getCoreComponents() {
    // The constructor argument, returned as given.
    return coreComponents;
  }

  @Override
  public ErrorReporter getErrorReporter() {
    return errorReporter;
  }

  @Override
  public EventBus getEventBus() {
    return eventBus;
  }

  @Override
  public EventSender getEventSender() {
    return eventSender;
  }

  @Override
  public Flushable getEventRegistrar() {
    return eventRegistrar;
  }

  @Override
  public PeriodicTask getPeriodicEventsManager() {
    return periodicEventsManager;
  }

  @Override
  public DeviceInfoProvider getDeviceInfoProvider() {
    return deviceInfoProvider;
  }

  @Override
  public RemoteConfigController getRemoteConfigController() {
    return remoteConfigController;
  }

  @Override
  public RequestParamsSource getRequestParamsSource() {
    return requestParamsSource;
  }

  @Override
  public ConsentManager getConsentManager() {
    return consentManager;
  }

  @Override
  public LifecycleListener getPrivacyEventManager() {
    return privacyEventManager;
  }

  @Override
  public RequestSigner getRequestSigner() {
    return requestSigner;
  }

  @Override
  public TimeSource getTimeSource() {
    return timeSource;
  }

  @Override
  public ThrowingAction getThrowingAction() {
    return throwingAction;
  }

  @Override
  public UserInfoStore getUserInfoStore() {
    return userInfoStore;
  }

  @Override
  public SessionTracker getSessionTracker() {
    return sessionTracker;
  }

  @Override
  public ServiceGateway getServiceGateway() {
    return serviceGateway;
  }

  @Override
  public UsageStatsSource getUsageStatsSource() {
    return usageStatsSource;
  }

  @Override
  public IrregularityDetector getIrregularityDetector() {
    return irregularityDetector;
  }

  @Override
  public PermissionProvider getPermissionProvider() {
    return permissionProvider;
  }

  @Override
  public RegistrationProperties getRegistrationProperties() {
    return registrationProperties;
  }

  @Override
  public RecoveryScheduler getRecoveryScheduler() {
    return recoveryScheduler;
  }

  @Override
  public RequestScheduler getRequestScheduler() {
    return requestScheduler;
  }

  @Override
  public Startable getInstallStateHandler() {
    return installStateHandler;
  }

  @Override
  public Scheduler getDeviceDataScheduler() {
    return deviceDataScheduler;
  }

  @Override
  public IrregularityMonitor getIrregularityMonitor() {
    return irregularityMonitor;
  }
}
