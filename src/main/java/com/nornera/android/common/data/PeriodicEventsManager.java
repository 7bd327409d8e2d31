/*
 * Publishes a general-data event and a dependencies-info event on the EventBus, each gated by a
 * one-day interval measured on the time source's elapsed realtime. The last send time of each is
 * kept in a PreferenceCache entry keyed by a fixed class name and is reloaded on every run, so the
 * gate carries over between runs. run() stops at once if the events module is disabled. Otherwise
 * it loads both times and tries the general-data event first, then the dependencies-info one, each
 * checked on its own.
 */
package com.nornera.android.common.data;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.private_.PreferenceCache;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;

public class PeriodicEventsManager implements PeriodicTask
{
  static final String className = "com.nornera.android.common.core.events.CommonPeriodicEventsManager";
  static final String generalDataEventKey = "last_general_data_event";
  static final String dependenciesInfoEventKey = "last_dependencies_info_event";
  /**
   * One day in milliseconds, 86,400,000, passed to TimeUtils.isOlderThan as the minimum age.
   */
  static final long   oneDayMillis = TimeUnit.DAYS.toMillis(1);

  private RequestParamsSource userParams;
  private TimeSource       timeProvider;
  private EventBus stream;

  /**
   * Package-visible copies of the stored times, overwritten at the start of every run. A missing
   * key reads as 0.
   */
  long lastGeneralDataEvent;
  long lastDependenciesInfoEvent;

  private PreferenceCache.PreferenceEntry getPreferences()
  {
    try
    {
      return PreferenceCache.getInstance(AppContext.get()).getEntry(className);
    } catch (final IllegalArgumentException exception)
    {
      return PreferenceCache.getInstance(AppContext.get()).getEntry(className);
    }
  }

  private void sendGeneralDataEvent()
  {
    if (!shouldSend(lastGeneralDataEvent))
    {
      return;
    }

    GeneralDataEvent event = new GeneralDataEvent(userParams.createUserRequestParams());
    stream.publish(event);
    // The time is saved only after publish returns, so if publish throws, the previous time stays
    // stored.
    getPreferences().putLong(generalDataEventKey, timeProvider.getElapsedRealtime()).save();
  }

  private void sendDependenciesInfoEvent()
  {
    if (!shouldSend(lastDependenciesInfoEvent))
    {
      return;
    }

    DependenciesInfoEvent event = new DependenciesInfoEvent(userParams.getDeviceInfo());
    stream.publish(event);
    getPreferences().putLong(dependenciesInfoEventKey, timeProvider.getElapsedRealtime()).save();
  }

  @Override
  public void run()
  {
    if (!CommonModules.EVENTS.isEnabled())
    {
      return;
    }

    lastGeneralDataEvent = getPreferences().getLong(generalDataEventKey, 0L);
    lastDependenciesInfoEvent = getPreferences().getLong(dependenciesInfoEventKey, 0L);

    sendGeneralDataEvent();
    sendDependenciesInfoEvent();
  }

  private PeriodicEventsManager(Builder builder)
  {
    this.userParams = builder.userParams;
    this.stream = builder.stream;
    this.timeProvider = builder.timeProvider;
  }

  /**
   * Returns true when either TimeUtils check on the stored time and the current elapsed realtime
   * holds: the age check against one day or the inconsistency check. How each check judges the
   * pair is decided inside TimeUtils.
   */
  private boolean shouldSend(long lastEventTime)
  {
    return (TimeUtils.isOlderThan(lastEventTime, timeProvider.getElapsedRealtime(), oneDayMillis)
        || TimeUtils.isTimeInconsistent(lastEventTime, timeProvider.getElapsedRealtime()));
  }

  public static class Builder
  {
    private RequestParamsSource userParams;
    private EventBus         stream;
    private TimeSource timeProvider;

    public Builder setUserParams(RequestParamsSource userParams)
    {
      this.userParams = userParams;
      return this;
    }

    public Builder setStream(EventBus stream)
    {
      this.stream = stream;
      return this;
    }

    public Builder setTimeProvider(TimeSource timeProvider)
    {
      this.timeProvider = timeProvider;
      return this;
    }

    public PeriodicEventsManager build()
    {
      // Each required collaborator is checked before construction, under the given label.
      Validator.notNull(userParams, "User Params Provider");
      Validator.notNull(stream, "Stream");
      Validator.notNull(timeProvider, "Time Provider");

      return new PeriodicEventsManager(this);
    }
  }
}
