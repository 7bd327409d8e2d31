/*
 * Coordinates periodic remote config fetching. PeriodicRequestScheduler decides when to fetch,
 * RemoteConfigFetcher performs the request, and RemoteConfigStorage keeps the last config. start
 * must run first to wire the scheduler to trigger fetches and the fetcher to report back. Every
 * callback and lifecycle hook is then posted as a task to the EventBus under the remote config
 * module. A received config resets the scheduler, is saved, and is then published as
 * RemoteConfigChangedEvent; a failure is passed to the scheduler.
 */
package com.nornera.android.common.data;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.core.private_.ApiException;

public class RemoteConfigManager
    implements RemoteConfigController
{

  private final static String TAG = "hi";

  /**
   * Adapters that forward scheduler and fetcher callbacks into this manager's private handlers.
   */
  final RemoteConfigListener fetchListener;
  final UpdateListener       scheduleListener;

  private EventBus                    dispatcher;
  private RemoteConfigStorage         storage;
  private RemoteConfigFetcher         fetcher;
  private PeriodicRequestScheduler    scheduler;

  private RemoteConfigManager(Builder builder)
  {
    this.dispatcher = builder.dispatcher;
    this.storage = builder.storage;
    this.fetcher = builder.fetcher;
    this.scheduler = builder.scheduler;

    fetchListener = new RemoteConfigListener()
    {
      @Override
      public void onConfigReceived(RemoteConfig config)
      {
        RemoteConfigManager.this.onConfigReceived(config);
      }

      @Override
      public void onConfigFailed(ApiException serverException)
      {
        RemoteConfigManager.this.onConfigFailed(serverException);
      }
    };

    scheduleListener = new UpdateListener()
    {
      @Override
      public void onUpdated()
      {
        dispatcher.schedule(TAG, CommonModules.REMOTE_CONFIG, new Runnable()
        {
          @Override
          public void run()
          {
            fetcher.fetch();
          }
        });
      }
    };
  }

  @Override
  public void onForeground()
  {
    dispatcher.schedule(TAG, CommonModules.REMOTE_CONFIG, new Runnable()
    {
      @Override
      public void run()
      {
        scheduler.performUpdate(true);
      }
    });
  }

  @Override
  public void onBackground()
  {
    dispatcher.schedule(TAG, CommonModules.REMOTE_CONFIG, new Runnable()
    {
      @Override
      public void run()
      {
        // Going to background detaches both listeners, so the fetcher drops responses that arrive
        // afterwards until start attaches them again.
        scheduler.clearListener();
        fetcher.clearListener();
        scheduler.reload();
      }
    });
  }

  @Override
  public RemoteConfig getConfig()
  {
    // Reads storage on each call. Returns null until a config has been saved, or after a stored
    // one fails to parse.
    return storage.load();
  }

  @Override
  public void start()
  {
    scheduler.setListener(scheduleListener);
    fetcher.setListener(fetchListener);
    // Listeners are attached before subscribe, so any update the scheduler triggers finds both
    // already in place.
    scheduler.subscribe();
  }

  private void onConfigReceived(final RemoteConfig config)
  {
    dispatcher.schedule(TAG, CommonModules.REMOTE_CONFIG, new Runnable()
    {
      @Override
      public void run()
      {
        // The scheduler is reset first, then the config is saved, then it is published.
        scheduler.resetState();
        storage.save(config);
        // Published only after saving, so a subscriber that calls getConfig reads the new config.
        dispatcher.publish(new RemoteConfigChangedEvent(config));
      }
    });
  }

  private void onConfigFailed(final ApiException exception)
  {
    dispatcher.schedule(TAG, CommonModules.REMOTE_CONFIG, new Runnable()
    {
      @Override
      public void run()
      {
        // The scheduler receives the raw exception and decides what follows.
        scheduler.onEvent(exception);
      }
    });
  }

  public static class Builder
  {

    private EventBus                  dispatcher;
    private RemoteConfigStorage       storage;
    private RemoteConfigFetcher       fetcher;
    private PeriodicRequestScheduler  scheduler;

    public Builder setDispatcher(EventBus dispatcher)
    {
      this.dispatcher = dispatcher;
      return this;
    }

    public Builder setFetcher(RemoteConfigFetcher  fetcher)
    {
      this.fetcher = fetcher;
      return this;
    }

    public Builder setStorage(RemoteConfigStorage storage)
    {
      this.storage = storage;
      return this;
    }

    public Builder setScheduler(PeriodicRequestScheduler scheduler)
    {
      this.scheduler = scheduler;
      return this;
    }

    public RemoteConfigManager build()
    {
      return new RemoteConfigManager(this);
    }
  }
}
