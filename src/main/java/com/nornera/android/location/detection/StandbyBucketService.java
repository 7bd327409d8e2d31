/*
 * Records how the app's standby bucket changed, day by day. When a StartRequest runs reset(), it
 * builds a window that ends now and reaches back at most three days past the last reported day. It
 * reads usage events in that window and keeps only standby-bucket changes. It then publishes one
 * StandbyBucketStreamEvent per day and stores the final bucket, the reported day and the query end
 * time. Separately, it answers each StandbyBucketRequest with the current bucket. cancel() must
 * run first so that both kinds of request are subscribed.
 */
package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.UsageEvent;
import com.nornera.android.common.data.UsageStatsSource;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

public class StandbyBucketService extends BaseLocationService
{
    /**
     * The usage source and the clock must be set before the service starts, because reset() and
     * request handling call them.
     */
    public static class Builder
    {
        private Context context;
        private EventBus dispatcher;
        private UsageStatsSource usageEvents;
        private TimeSource clock;

        public Builder(Context context, EventBus dispatcher)
        {
            this.context = context;
            this.dispatcher = dispatcher;
        }

        public Builder setUsageEvents(UsageStatsSource usageEvents)
        {
            this.usageEvents = usageEvents;
            return this;
        }

        public Builder setClock(TimeSource clock)
        {
            this.clock = clock;
            return this;
        }

        public StandbyBucketService build()
        {
            return new StandbyBucketService(this);
        }
    }

    private static final String tag = Logger.getTag(StandbyBucketService.class);

    StandbyBucketPreferences bucketStore;

    private UsageStatsSource usageEvents;

    private TimeSource clock;

    ServiceLocationListener<StandbyBucketRequest> standbyBucketRequestListener;

    /**
     * The bucket after the most recent change seen in storeTransitions; refreshStandbyBuckets
     * stores it as the next run's starting bucket.
     */
    private Integer lastBucket;

    /**
     * Day format for reported days and event dates; the same pattern parses the stored day back.
     */
    static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    StandbyBucketService(Builder builder)
    {
        super(builder.dispatcher);
        AppContext.setContext(builder.context);
        this.usageEvents = builder.usageEvents;
        this.clock = builder.clock;
        bucketStore = new StandbyBucketPreferences(AppContext.get());

        this.standbyBucketRequestListener = new ServiceLocationListener<>(new ServiceEventListener(this)
        {
            public void handleStandbyBucketRequest(StandbyBucketRequest request)
            {
                notifyStandbyBucket(request.getListenerAttributes());
            }

            @Override
            public void onResult(BusEvent event)
            {
                handleStandbyBucketRequest((StandbyBucketRequest) event);
            }
        });
    }

    private void refreshStandbyBuckets()
    {
        // When this check fails, nothing is read or stored.
        if (isSupported())
        {
            Calendar end = TimeUtils.toCalendar(clock.getCurrentTimeMillis());

            Calendar start = adjustStartTime(end);

            // On the first run adjustStartTime returns end itself, so this check skips the query.
            if (start.before(end))
            {
                List<UsageEvent> events = queryEvents(start, end);

                // A null result from the usage source leaves the stored state untouched, so the
                // next run reads the same window again.
                if (events != null)
                {
                    storeTransitions(start, end, events);
                    // formatDate stores the day before end as reported.
                    persistState(lastBucket, formatDate(end), end.getTimeInMillis());
                }
            }
        }
    }

    @Override
    public void cancel()
    {
        // Adds the request subscription on top of the five lifecycle subscriptions.
        super.cancel();
        dispatcher.subscribe(StandbyBucketRequest.class, standbyBucketRequestListener);
    }

    @Override
    public void reset()
    {
        refreshStandbyBuckets();
    }

    @Override
    public void onRelease()
    {
    }

    @Override
    public void onStop()
    {
        // unregister() publishes StoppedEvent and sets DISABLED, but the base stop handler then
        // overwrites the state with SUSPENDED.
        dispatcher.unsubscribe(StandbyBucketRequest.class, this.standbyBucketRequestListener);
        unregister();
    }

    boolean isSupported()
    {
        return Validator.isAboveOrEqualsAndroid28();
    }

    private void notifyStandbyBucket(ServiceLocationListener<StandbyBucketEvent> requestAttributes)
    {
        Integer standbyBucket = usageEvents.getStandbyBucket();
        // Goes through the guarded dispatch, so no answer is sent while the service is suspended
        // or completed.
        dispatch(new StandbyBucketEvent(standbyBucket), Collections.singleton(requestAttributes));
    }

    private String formatDate(Calendar calendar)
    {
        // Formats the day before the given calendar, so today is never marked as reported and is
        // covered again on the next run.
        return TimeUtils.format(TimeUtils.addDays(calendar, -1), dateFormat);
    }

    private Calendar adjustStartTime(Calendar end)
    {
        Calendar start;
        String storedLastDay = bucketStore.getLastReportedDay();
        // First run: the current bucket, yesterday's day and the current time are stored, and
        // start equals end, so no history is read.
        if (storedLastDay == null)
        {
            start = end;
            persistState(usageEvents.getStandbyBucket(), formatDate(end), clock.getCurrentTimeMillis());
        }
        else
        {
            Calendar parsedStoredLastDay = TimeUtils.parse(storedLastDay, dateFormat);
            Calendar lastDay;
            if (parsedStoredLastDay != null)
            {
                lastDay = parsedStoredLastDay;
            }
            else
            {
                lastDay = TimeUtils.now();
            }

            // Takes the later of the day after the last reported day and three days before end; if
            // the last reported day is ten days back, only the last three days are read.
            start = TimeUtils.max(TimeUtils.addDays(lastDay, 1),
                    TimeUtils.addDays(end, -3));
        }
        return start;
    }

    private List<UsageEvent> queryEvents(Calendar start, Calendar end)
    {
        // Starts from the stored query end time when it is later than start, so events already
        // read are not fetched again.
        long lastQueryTime = Math.max(bucketStore.getLastQueryEndTime(), start.getTimeInMillis());
        long currentQueryTime = end.getTimeInMillis();
        List<UsageEvent> queryEvents = usageEvents.queryEvents(lastQueryTime, currentQueryTime);
        if (queryEvents == null)
        {
            return null;
        }

        return filterStandbyEvents(queryEvents);
    }

    private List<UsageEvent> filterStandbyEvents(List<UsageEvent> queryEvents)
    {
        List<UsageEvent> usageEvents = new ArrayList<>();
        for (UsageEvent event : queryEvents)
        {
            // Keeps only standby bucket changes, then sorts them by timestamp so that
            // storeTransitions can consume them in one forward pass.
            if ("standby_bucket_changed".equals(event.getEventType()))
            {
                usageEvents.add(event);
            }
        }

        Collections.sort(usageEvents, new StandbyBucketEventComparator());

        return usageEvents;
    }

    private void storeTransitions(Calendar start, Calendar end, List<UsageEvent> usageEvents)
    {
        int index = 0;

        // The stored bucket serves as the first day's initial bucket, and as lastBucket if no
        // change is found.
        Integer previousBucket = bucketStore.getStandbyBucket();
        Integer standbyBucket = previousBucket;
        this.lastBucket = standbyBucket;

        while (start.before(end))
        {
            Calendar next = TimeUtils.addDays(start, 1);
            long endTime = next.getTimeInMillis();

            SortedMap<Integer, Integer> transitions = new TreeMap<>();

            // Consumes the events before the end of the current day; the index carries over
            // between days, so no event is counted twice.
            while (index < usageEvents.size() && usageEvents.get(index).getTimestamp() < endTime)
            {
                standbyBucket = usageEvents.get(index).getStandbyBucket();
                lastBucket = standbyBucket;
                // Keyed by hour of day, so two changes in the same hour keep only the later one:
                // bucket 20 then 30 at hour 9 leaves {9=30}.
                transitions.put(TimeUtils.hourOfDay(usageEvents.get(index).getTimestamp()), standbyBucket);
                index++;
            }

            StandbyBucketStreamEvent event = new StandbyBucketStreamEvent.StandbyBucketStreamEventBuilder()
                    .setInitialStandbyBucket(previousBucket)
                    .setEventDate(TimeUtils.format(start, dateFormat))
                    .setTransitionsMap(transitions)
                    .build();
            dispatcher.publish(event);
            // The bucket at the end of this day becomes the next day's initial bucket, even when
            // the day had no change.
            previousBucket = standbyBucket;

            start = next;
        }
    }

    /**
     * Writes the three values as three separate saves.
     */
    private void persistState(Integer standbyBucket, String reportedDay, long queryEndTime)
    {
        bucketStore.saveStandbyBucket(standbyBucket);
        bucketStore.saveLastReportedDay(reportedDay);
        bucketStore.saveLastQueryEndTime(queryEndTime);
    }
}
