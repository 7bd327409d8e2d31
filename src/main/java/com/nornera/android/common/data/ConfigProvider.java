/*
 * Holds the SDK's current CommonSdkConfig and hands out its sections through the
 * DeviceInfoProvider getters. The config is built from a RemoteConfig by loading it into
 * CommonConfig and passing the result through ConfigSanitizer. This happens once at construction,
 * and again on every RemoteConfigChangedEvent once startMonitoring has subscribed. Each update
 * pushes the server time and the request-signing flag into the TimeSource and RequestSigner, and
 * the scheduler flags into the optional TaskScheduler. It then publishes the new config and its
 * events section on the bus.
 */
package com.nornera.android.common.data;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.core.private_.RequestSigner;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.private_.TimeSource;

public class ConfigProvider implements DeviceInfoProvider
{

  EventBus bus;

  TimeSource primaryStore;

  RequestSigner secondaryStore;

  ConfigSanitizer configFactory;

  TaskScheduler locationStore;

  EventSubscription<RemoteConfigChangedEvent> subscription;

  /**
   * Replaced wholesale by the event handler and read by every getter.
   */
  CommonSdkConfig config;

  private EventHandler<RemoteConfigChangedEvent> createHandler()
  {
    return new EventHandler<RemoteConfigChangedEvent>()
    {
      @Override
      public void handle(RemoteConfigChangedEvent event)
      {
        // The field is assigned before anything is published, so the later steps and the getters
        // all use the rebuilt config.
        ConfigProvider.this.config = buildConfig(event.getConfig());
        storeLocation(config);
        publishConfig(config);
        // The TaskScheduler is the only optional collaborator. storeLocation uses the TimeSource
        // and RequestSigner without a null check.
        if (locationStore != null)
        {
          CoreConfig coreConfig = config.getCoreConfig();
          locationStore.setOptimized(coreConfig.isJobSchedulerEnabled());
          locationStore.setAlarmOptimized(coreConfig.isAllowWhileIdleEnabled());
        }
        publishCommon(config.getEventsConfig());
      }
    };
  }

  /**
   * Returns the error notifier section. getSystemInfo returns the critical events section, and
   * getBuildInfo returns the general events section.
   */
  @Override
  public EventsConfig getHardwareInfo()
  {
    return config.getErrorNotifierConfig();
  }

  @Override
  public ConfigHandlerConfig getNetworkInfo()
  {
    return config.getConfigHandlerConfig();
  }

  @Override
  public PrivacyConfig getSensorInfo()
  {
    return config.getPrivacyConfig();
  }

  @Override
  public UserSessionConfig getPackageInfo()
  {
    return config.getUserSessionConfig();
  }

  @Override
  public DeviceInfoConfig getLocationInfo()
  {
    return config.getDeviceInfoConfig();
  }

  @Override
  public void startMonitoring()
  {
    // Until this runs, config stays at the value built in the constructor.
    bus.subscribe(RemoteConfigChangedEvent.class, subscription);
  }

  @Override
  public void stopMonitoring()
  {
    publishCommon(config.getEventsConfig());
  }

  private ConfigProvider(ConfigProviderBuilder builder)
  {
    this.bus = builder.bus;
    this.primaryStore = builder.primaryStore;
    this.secondaryStore = builder.secondaryStore;
    this.configFactory = builder.configFactory;
    this.locationStore = builder.locationStore;
    // The subscription is created here but only registered with the bus by startMonitoring. It is
    // named after this class and scoped to the CONFIGURATION module.
    this.subscription = new EventSubscription<>(CommonModules.CONFIGURATION, ConfigProvider.class.getSimpleName(), createHandler());
    // Without a RemoteConfig, the defaults from CommonSdkConfigBuilder are used and the
    // ConfigSanitizer is not consulted.
    if (builder.config != null)
    {
      config = buildConfig(builder.config);
    }
    else
    {
      config = new CommonSdkConfig.CommonSdkConfigBuilder().build();
    }
  }

  @Override
  public EventsConfig getBuildInfo()
  {
    return config.getEventsConfig();
  }

  private void storeLocation(CommonSdkConfig config)
  {
    primaryStore.setServerTime(config.getCoreConfig().getServerTimestamp());
    secondaryStore.setEnabled(config.getCoreConfig().isRequestSigningEnabled());
  }

  @Override
  public EventsConfig getSystemInfo()
  {
    return config.getCriticalEventsConfig();
  }

  @Override
  public CoreConfig getAppInfo()
  {
    return config.getCoreConfig();
  }

  /**
   * configFactory must be set whenever a RemoteConfig is given to the builder or a change event
   * can arrive.
   */
  private CommonSdkConfig buildConfig(RemoteConfig config)
  {
    CommonConfig commonConfig = new CommonConfig();
    commonConfig.loadFrom(config);
    return configFactory.sanitize(commonConfig.build());
  }

  private void publishConfig(CommonSdkConfig config)
  {
    CommonSdkConfigEvent event = new CommonSdkConfigEvent(config);
    bus.publish(event);
  }

  private void publishCommon(EventsConfig config)
  {
    EventsConfigEvent event = new EventsConfigEvent("common", config);
    bus.publish(event);
  }

  /**
   * build does not check any field; a missing collaborator only fails when it is first used.
   */
  public static class ConfigProviderBuilder
  {
    private RemoteConfig config;

    private EventBus bus;

    private TimeSource primaryStore;

    private RequestSigner secondaryStore;

    private ConfigSanitizer configFactory;

    private TaskScheduler locationStore;

    public ConfigProviderBuilder setConfig(RemoteConfig config)
    {
      this.config = config;
      return this;
    }

    public ConfigProviderBuilder setBus(EventBus bus)
    {
      this.bus = bus;
      return this;
    }

    public ConfigProviderBuilder setPrimaryStore(TimeSource primaryStore)
    {
      this.primaryStore = primaryStore;
      return this;
    }

    public ConfigProviderBuilder setSecondaryStore(RequestSigner secondaryStore)
    {
      this.secondaryStore = secondaryStore;
      return this;
    }

    public ConfigProviderBuilder setConfigFactory(ConfigSanitizer configFactory)
    {
      this.configFactory = configFactory;
      return this;
    }

    public ConfigProviderBuilder setLocationStore(TaskScheduler locationStore)
    {
      this.locationStore = locationStore;
      return this;
    }

    public ConfigProvider build()
    {
      return new ConfigProvider(this);
    }

  }

}
