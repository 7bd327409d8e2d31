/*
 * Reports whether the current time lies inside a window around any meaningful time, by dispatching
 * PredictionRateEvent 1 when it does and 0 when it does not. cancel() builds the
 * ScheduleTimeCalculator from the freshly loaded config. reset() then checks the windows only
 * while platformConfig is enabled, so cancel() must run before reset(), or the scheduler field is
 * still null. onRelease does nothing and onStop only unregisters.
 */
package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.common.data.ConsentManager;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.TimeSource;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class WindowCheckTask extends BaseLocationService
{

	private static final String TAG = Logger.getTag(WindowCheckTask.class);

	/**
	 * 15 minutes, which is 900000 ms.
	 */
	static final long TOLERANCE_MILLIS = TimeUnit.MINUTES.toMillis(15);
	/**
	 * 30 minutes, which is 1800000 ms.
	 */
	static final long WINDOW_MILLIS = TimeUnit.MINUTES.toMillis(30);

	private TimeSource clock;
	private LocationComponentsProvider settings;
	private ConsentManager platformConfig;
	ScheduleTimeCalculator scheduler;

	@Override
	public void onStop()
	{
		unregister();
	}

	private WindowCheckTask(Builder builder)
	{
		super(builder.eventBus);
		AppContext.setContext(builder.context);
		this.clock = builder.clock;
		this.settings = builder.settings;
		this.platformConfig = builder.platformConfig;
	}

	@Override
	public void onRelease()
	{

	}

	@Override
	public void reset()
	{
		// While disabled, no PredictionRateEvent is dispatched at all, rather than a 0.
		if(platformConfig.isEnabled())
		{
			isCompleted();
		}
	}

	// Dispatches 1 while the current time falls within a meaningful time window, 0 otherwise
	private void isCompleted()
	{
		// The window is built from the unjittered schedule times, not from nextTriggerTime.
		Set<MeaningfulRange> ranges = buildRanges(scheduler.getScheduledTimes());

		long currentTime = clock.getCurrentTimeMillis();
		int eventType = 0;

		if(containsTime(ranges, currentTime))
		{
			eventType = 1;
		}

		dispatch(new PredictionRateEvent(eventType));
	}

	/**
	 * Example: a time of 09:00 gives the range 08:15 to 09:15, since the start is 09:00 minus 15
	 * minutes minus 30 minutes and the end is 09:00 plus 15 minutes. Whether the ends count as
	 * inside depends on MeaningfulRange.contains.
	 */
	private Set<MeaningfulRange> buildRanges(Set<Long> times)
	{
		Set<MeaningfulRange> ranges = new HashSet<>();
		for(long time : times)
		{
			long start = time - TOLERANCE_MILLIS - WINDOW_MILLIS;
			long end = time + TOLERANCE_MILLIS;
			ranges.add(new MeaningfulRange(start, end));
		}
		return ranges;
	}

	private VisitPredictionConfig loadConfig()
	{
		VisitPredictionConfig visitConfig = settings.getVisitPredictionConfig();
		if(visitConfig == null)
		{
			visitConfig = new VisitPredictionConfig();
		}
		return visitConfig;
	}

	@Override
	public void cancel()
	{
		super.cancel();
		// The config is reloaded on each cancel(), so changed meaningful times take effect only
		// after the next cancel().
		VisitPredictionConfig config = loadConfig();
		this.scheduler = new ScheduleTimeCalculator.Builder()
				.setSchedules(config.getMeaningfulTimes())
				.setClock(clock)
				.build();
	}

	/**
	 * An empty range set returns false, so with no meaningful times reset() dispatches 0.
	 */
	private boolean containsTime(Set<MeaningfulRange> ranges, long currentTime)
	{
		for(MeaningfulRange range : ranges)
		{
			if(range.contains(currentTime))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * context and eventBus go through the constructor; clock, settings and platformConfig are read
	 * later by cancel() and reset().
	 */
	public static class Builder
	{
        private EventBus eventBus;
        private TimeSource clock;
		private LocationComponentsProvider settings;
		private ConsentManager platformConfig;
        private Context context;

		public Builder(Context context, EventBus eventBus)
		{
			this.context = context;
			this.eventBus = eventBus;
		}

		public Builder setSettings(LocationComponentsProvider settings)
		{
			this.settings = settings;
			return this;
		}

		public Builder setClock(TimeSource clock)
		{
			this.clock = clock;
			return this;
		}

		public Builder setPlatformConfig(ConsentManager platformConfig)
		{
			this.platformConfig = platformConfig;
			return this;
		}

		public WindowCheckTask build()
		{
			return new WindowCheckTask(this);
		}
	}
}
