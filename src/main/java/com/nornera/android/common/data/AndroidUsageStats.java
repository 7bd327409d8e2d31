/*
 * Adapts Android's UsageStatsManager to UsageStatsSource, reporting this app's standby bucket and
 * its own usage events as UsageEvent objects. The manager is fetched once in the constructor when
 * Validator.isAboveOrEqualsToAndroid22 allows it. Both queries return null unless
 * Validator.isAboveOrEqualsAndroid28 holds.
 */
package com.nornera.android.common.data;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class AndroidUsageStats implements UsageStatsSource
{
  private UsageStatsManager usageStats;

  public AndroidUsageStats(Context context)
  {
    AppContext.setContext(context);
    if (Validator.isAboveOrEqualsToAndroid22())
    {
      usageStats = (UsageStatsManager) context.getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
    }
  }

  @Override
  public Integer getStandbyBucket()
  {
    if (Validator.isAboveOrEqualsAndroid28())
    {
      return usageStats.getAppStandbyBucket();
    }

    return null;
  }

  @Override
  public List<UsageEvent> queryEvents(long beginTime, long endTime)
  {
    // Returns null, not an empty list, when the platform check fails.
    if (Validator.isAboveOrEqualsAndroid28())
    {
      UsageEvents usageEvents = usageStats.queryEventsForSelf(beginTime, endTime);
      List<UsageEvent> events = new ArrayList<>();
      while (usageEvents.hasNextEvent())
      {
        // A new Event is created on each iteration because getNextEvent fills in the object passed
        // to it.
        UsageEvents.Event event = new UsageEvents.Event();
        usageEvents.getNextEvent(event);
        UsageEvent usageEvent = new UsageEvent.UsageEventBuilder()
          .setEventType(toEventName(event.getEventType()))
          .setStandbyBucket(event.getAppStandbyBucket())
          .setTimestamp(event.getTimeStamp())
          .build();
        events.add(usageEvent);
      }
      return events;
    }
    return null;
  }

  static String toEventName(int eventType)
  {
    // Only standby bucket changes get a name. Every other platform event type maps to UNKNOWN but
    // is still returned by queryEvents.
    if (eventType == UsageEvents.Event.STANDBY_BUCKET_CHANGED)
    {
      return UsageEvent.UsageEventType.STANDBY_BUCKET_CHANGED;
    }
    return UsageEvent.UsageEventType.UNKNOWN;
  }
}
