/*
 * Drives device data uploads from two inputs: config events from the event bus and update
 * callbacks from a PeriodicRequestScheduler. Both paths check the current DeviceInfoConfig. A
 * config event makes the scheduler either perform an update or reload. An update callback builds
 * collector options from the config, creates a DeviceInfo and uploads it. Upload results go back
 * to the scheduler, which is reset on success and handed the error otherwise.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ApiException;

/**
 * Responsible for the schedule of the DeviceDataManager.
 */
public class DeviceDataScheduler implements Scheduler
{
  /**
   * Key under which this class schedules runnables and registers its subscription on the event
   * bus; start() passes it to remove() before subscribing.
   */
  static final String TAG = "as";
  public static final String LOG_TAG = Logger.getTag(Scheduler.class);
  private final EventBus eventBus;
  private final DeviceInfoFactory requestFactory;
  private final PeriodicRequestScheduler dataManager;
  private final DeviceInfoUploader requestExecutor;
  private final DeviceInfoProvider settingsProvider;
  final UpdateListener triggerListener;
  private final DeviceInfoCallback requestCallback;
  final EventSubscription<CommonSdkConfigEvent> deviceInfoListener;

  /**
   * Creates the scheduler from the given builder.
   */
  public DeviceDataScheduler(Builder builder)
  {
    AppContext.setContext(builder.context);
    this.eventBus = builder.eventQueue;
    this.requestFactory = builder.requestFactory;
    this.dataManager = builder.dataManager;
    this.requestExecutor = builder.requestExecutor;
    this.settingsProvider = builder.settingsProvider;
    // Called by the data manager once start() installs it. The work is queued on the event bus
    // rather than run on the caller's thread. Collection is checked again when the runnable runs,
    // so a config that disabled collection in the meantime skips the upload.
    this.triggerListener = new UpdateListener()
    {
      @Override
      public void onUpdated()
      {
        eventBus.schedule(TAG, CommonModules.EVENTS, new Runnable()
        {
          @Override
          public void run()
          {
            if (isDataCollectionEnabled())
            {
              sendDeviceData();
            }
          }
        });
      }
    };
    // Feeds upload outcomes back to the data manager: success calls resetState(), and any
    // ApiException is passed to onEvent().
    requestCallback = new DeviceInfoCallback()
    {
      @Override
      public void onSuccess()
      {
        dataManager.resetState();
      }

      @Override
      public void onError(ApiException error)
      {
        dataManager.onEvent(error);
      }
    };

    // Every CommonSdkConfigEvent re-applies the policy from the provider's current config; the
    // event's own value is not read.
    deviceInfoListener = new EventSubscription<>(
        CommonModules.EVENTS,
        TAG,
        new EventHandler<CommonSdkConfigEvent>()
        {
          @Override
          public void handle(CommonSdkConfigEvent value)
          {
            applyPolicy();
          }

        }
    );
  }

  private boolean isDataCollectionEnabled()
  {
    DeviceInfoConfig info = getSettings();
    return info.isDeviceInfoCollectionEnabled();
  }

  /**
   * Falls back to a default-built DeviceInfoConfig when the provider returns null, so callers of
   * this method never receive null.
   */
  private DeviceInfoConfig getSettings()
  {
    return settingsProvider.getLocationInfo() != null ? settingsProvider.getLocationInfo() : new DeviceInfoConfig.DeviceInfoConfigBuilder().build();
  }

  /**
   * Enabled collection asks the data manager to perform an update with true; disabled collection
   * calls reload() instead.
   */
  private void applyPolicy()
  {
    if (isDataCollectionEnabled())
    {
      dataManager.performUpdate(true);
    }
    else
    {
      dataManager.reload();
    }
  }

  private void sendDeviceData()
  {
    DeviceInfo displayInfoRequest = requestFactory.create(buildRequestParams());
    requestExecutor.upload(displayInfoRequest, requestCallback);
  }

  /**
   * Copies each per-category flag and the installed apps sample size from the current config into
   * the collector options, reading the config again on every upload.
   */
  private DeviceInfoCollectorOptions buildRequestParams()
  {
    DeviceInfoConfig info = getSettings();
    return new DeviceInfoCollectorOptions.Builder()
        .setCollectBatteryInfo(info.isBatteryInfoCollectionEnabled())
        .setCollectConfigurationInfo(info.isConfigurationInfoCollectionEnabled())
        .setCollectDisplayInfo(info.isDisplayInfoCollectionEnabled())
        .setCollectDrmInfo(info.isDrmInfoCollectionEnabled())
        .setCollectGeneralInfo(info.isGeneralInfoCollectionEnabled())
        .setCollectHardwareInfo(info.isHardwareInfoCollectionEnabled())
        .setCollectInstalledAppsInfo(info.isInstalledAppsInfoCollectionEnabled())
        .setCollectMemoryInfo(info.isMemoryInfoCollectionEnabled())
        .setCollectNetworkInfo(info.isNetworkInfoCollectionEnabled())
        .setCollectNfcInfo(info.isNfcInfoCollectionEnabled())
        .setCollectRingtoneInfo(info.isRingtoneInfoCollectionEnabled())
        .setCollectTelephonyInfo(info.isTelephonyInfoCollectionEnabled())
        .setCollectWallpaperInfo(info.isWallpaperInfoCollectionEnabled())
        .setInstalledAppsSampleSize(info.getInstalledAppsSampleSize())
        .build();
  }

  /**
   * Initiates the scheduler.
   */
  @Override
  public void start()
  {
    // The trigger listener is handed to the data manager before its subscribe() call, so the
    // listener is already set when the manager subscribes.
    eventBus.remove(TAG);
    eventBus.subscribe(CommonSdkConfigEvent.class, deviceInfoListener);
    dataManager.setListener(triggerListener);
    dataManager.subscribe();
  }

  @Override
  public void refresh()
  {
    // Queues the policy check on the event bus under TAG instead of running it inline, the same
    // way a config event reaches it.
    eventBus.schedule(TAG, CommonModules.EVENTS, new Runnable()
    {
      @Override
      public void run()
      {
        applyPolicy();
      }
    });

  }

  public static class Builder
  {
    private EventBus eventQueue;
    private PeriodicRequestScheduler dataManager;
    private DeviceInfoFactory requestFactory;
    private DeviceInfoUploader requestExecutor;
    private DeviceInfoProvider settingsProvider;
    private Context context;

    public Builder setEventQueue(EventBus eventQueue)
    {
      this.eventQueue = eventQueue;
      return this;
    }

    public Builder setDataManager(PeriodicRequestScheduler dataManager)
    {
      this.dataManager = dataManager;
      return this;
    }

    public Builder setRequestFactory(DeviceInfoFactory requestFactory)
    {
      this.requestFactory = requestFactory;
      return this;
    }

    public Builder setRequestExecutor(DeviceInfoUploader requestExecutor)
    {
      this.requestExecutor = requestExecutor;
      return this;
    }

    public Builder setSettingsProvider(DeviceInfoProvider settingsProvider)
    {
      this.settingsProvider = settingsProvider;
      return this;
    }

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    /**
     * No setter is checked: any field left unset reaches the constructor as null, and the context
     * is passed to AppContext.setContext as it is.
     */
    public DeviceDataScheduler build()
    {
      return new DeviceDataScheduler(this);
    }

  }
}
