/*
 * Turns a set of hour-and-minute schedules into Calendar instances through TimeUtils.toCalendar.
 * It then either reports the delay until the nearest schedule still in the future, plus a random
 * jitter, or lists every schedule as epoch millis. The clock supplies "now" for the delay
 * calculation.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.util.TimeUtils;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ScheduleTimeCalculator
{
	/**
	 * 10 minutes, which is 600000 ms.
	 */
	static final int JITTER_MILLIS = (int) TimeUnit.MINUTES.toMillis(10);

	private TimeSource clock;
	Set<Calendar> scheduledTimes;

	/**
	 * Returns a delay, not an absolute time. Example: now is 08:00 and the calendars hold 07:30
	 * and 09:00, so 07:30 is skipped and the result is 3600000 plus a jitter from 0 to 600000.
	 * When no schedule lies ahead, it returns Long.MAX_VALUE.
	 */
	public long nextTriggerTime()
	{
		long currentTime = clock.getCurrentTimeMillis();
		long minTriggerTime = Long.MAX_VALUE;

		for(Calendar calendar : scheduledTimes)
		{
			long triggerTime = calendar.getTimeInMillis();
			// The strict comparison skips a schedule equal to the current time.
			if(currentTime < triggerTime)
			{
				long newTriggerTime = triggerTime - currentTime;
				if(newTriggerTime < minTriggerTime)
				{
					minTriggerTime = newTriggerTime;
				}
			}
		}
		return addJitter(minTriggerTime);
	}

	public Set<Long> getScheduledTimes()
	{
		Set<Long> times = new HashSet<>();

		for(Calendar calendar : scheduledTimes)
		{
			times.add(calendar.getTimeInMillis());
		}

		return times;
	}

	private ScheduleTimeCalculator(Builder builder)
	{
		this.clock = builder.clock;
		this.scheduledTimes = new HashSet<>();
		// builder.schedules is iterated directly, so setSchedules must have been given a non-null
		// set.
		addSchedules(builder.schedules);
	}

	private long addJitter(long trigger)
	{
		// Each call draws a fresh jitter, so two calls at the same moment can return different
		// delays.
		SecureRandom random = new SecureRandom();
		// Adding 1 makes the bound inclusive, so the jitter ranges from 0 to 600000 ms.
		int millisBound = JITTER_MILLIS + 1;
		long jitter = random.nextInt(millisBound);

		long addTrigger = trigger + jitter;
		// Long.MAX_VALUE means there is no upcoming schedule, so it is kept as is
		if(trigger == Long.MAX_VALUE)
		{
			addTrigger = Long.MAX_VALUE;
		}

		return addTrigger;
	}

	private void addSchedules(Set<MeaningfulTimeData> schedules)
	{
		for(MeaningfulTimeData schedule : schedules)
		{
			scheduledTimes
					.add(TimeUtils.toCalendar(schedule.getHour(), schedule.getMinute()));
		}
	}

	public static class Builder
	{
		private Set<MeaningfulTimeData> schedules;
		private TimeSource clock;

		public Builder setSchedules(Set<MeaningfulTimeData> schedules)
		{
			this.schedules = schedules;
			return this;
		}

		public Builder setClock(TimeSource clock)
		{
			this.clock = clock;
			return this;
		}

		public ScheduleTimeCalculator build()
		{
			return new ScheduleTimeCalculator(this);
		}
	}
}
