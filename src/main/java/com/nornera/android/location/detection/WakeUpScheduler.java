/*
 * Schedules wake-up alarms in response to bus events, using a visit prediction config. Its
 * listeners react to custom actions, state transitions, config updates, limited mode and
 * permission changes. canWakeUp guards most paths; when it fails, onRelease cancels the tasks and
 * clears the store. In transit or unknown states the delay grows with the number of recent
 * wake-ups kept in wakeUpTimes. In other states the queue is reset and the delay comes from the
 * next meaningful time.
 */
package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.common.data.ConsentManager;
import com.nornera.android.common.data.CustomActionEvent;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.SdkOptionsManager;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.TaskInfo;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationIntents;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.LocationReceiverJobService;

import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

public class WakeUpScheduler extends BaseLocationService
{

	private static final String logTag = Logger.getTag(WakeUpScheduler.class);

	/**
	 * 30 minutes, which is 1,800,000 ms, passed as the interval of every scheduled alarm task.
	 */
	static final long TOLERANCE_MILLIS = TimeUnit.MINUTES.toMillis(30);

	private TimeSource clock;
	private TaskScheduler taskScheduler;
	private LocationComponentsProvider configStore;
	private ConsentManager deviceStateChecker;
	private LocationStateStore predictor;
	private LocationPermissions wakeupPolicy;
	VisitPredictionConfig config;
	ScheduleTimeCalculator intervalCalculator;
	/**
	 * Min-heap of wake-up timestamps in milliseconds, so peek returns the oldest. It is written to
	 * the store after each recorded wake-up.
	 */
	Queue<Long> wakeUpTimes;

	ServiceLocationListener<CustomActionEvent> locationUpdateListener;
	ServiceLocationListener<StateTransitionEvent> predictionListener;
	ServiceLocationListener<VisitsModeAttributes> meaningfulTimeListener;
	ServiceLocationListener<LimitedModeEvent> activityListener;
	ServiceLocationListener<LocationPermissionChangedEvent> stateListener;

	private WakeUpScheduler(Builder builder)
	{
		super(builder.eventBus);
		AppContext.setContext(builder.context);
		clock = builder.clock;
		taskScheduler = builder.taskScheduler;
		configStore = builder.stateProvider;
		deviceStateChecker = builder.deviceStateChecker;
		predictor = builder.predictor;
		wakeupPolicy = builder.wakeupPolicy;
		// The config must be loaded before the calculator and the queue below, because both read
		// it. loadConfig calls the state provider, so the builder must supply one.
		config = loadConfig();
		intervalCalculator = new ScheduleTimeCalculator
				.Builder()
				.setClock(clock)
				.setSchedules(config.getMeaningfulTimes())
				.build();

		locationUpdateListener = new ServiceLocationListener<CustomActionEvent>(new ServiceEventListener<CustomActionEvent>(this)
		{
			@Override
			public void onResult(CustomActionEvent event)
			{
				if (canWakeUp())
				{
					handleAction(event.getAction());
				}
			}
		});

		predictionListener = new ServiceLocationListener<StateTransitionEvent>(new ServiceEventListener<StateTransitionEvent>(this)
		{
			@Override
			public void onResult(StateTransitionEvent event)
			{
				if (canWakeUp())
				{
					handleWakeUpState(event.getCurrentState());
				}
			}
		});

		meaningfulTimeListener = new ServiceLocationListener<VisitsModeAttributes>(new ServiceEventListener<VisitsModeAttributes>(this)
		{
			@Override
			public void onResult(VisitsModeAttributes event)
			{
				// The event is cast to PredictionModeEvent, so this listener expects only that
				// subtype; cancel subscribes it under PredictionModeEvent.
				applyConfig(((PredictionModeEvent) event).getPredictionConfig());
			}
		});

		activityListener = new ServiceLocationListener<LimitedModeEvent>(new ServiceEventListener<LimitedModeEvent>(this)
		{
			@Override
			public void onResult(LimitedModeEvent event)
			{
				scheduleFromPrediction();
			}
		});

		stateListener = new ServiceLocationListener<LocationPermissionChangedEvent>(new ServiceEventListener<LocationPermissionChangedEvent>(this)
		{
			@Override
			public void onResult(LocationPermissionChangedEvent event)
			{
				// Releases everything when wake-ups are no longer permitted or when the event
				// reports no changed permission.
				if (!canWakeUp() || !event.isChangedPermission())
				{
					onRelease();
				}
			}
		});
		// PriorityQueue rejects an initial capacity below 1, so the config's max runs per interval
		// must be at least 1.
		wakeUpTimes = new PriorityQueue<>(config.getMaxRunsPerInterval());
	}

	@Override
	public void cancel()
	{
		// Subscribes all five listeners and restores the queue from the store, so recorded
		// wake-ups carry over. onStop removes the same subscriptions.
		super.cancel();
		dispatcher.subscribe(PredictionModeEvent.class, meaningfulTimeListener);
		dispatcher.subscribe(CustomActionEvent.class, locationUpdateListener);
		dispatcher.subscribe(StateTransitionEvent.class, predictionListener);
		dispatcher.subscribe(LimitedModeEvent.class, activityListener);
		dispatcher.subscribe(LocationPermissionChangedEvent.class, stateListener);
		wakeUpTimes = predictor.getPendingIds();
	}

	private void applyConfig(VisitPredictionConfig config)
	{
		// An equal config is ignored. A changed config reschedules from the stored state, or
		// releases everything if wake-ups are now disallowed.
		if (!this.config.equals(config))
		{
			this.config = config;
			if (canWakeUp())
			{
				StateTransitionEvent currentState = predictor.getState();
				if (currentState != null)
				{
					handleWakeUpState(currentState.getCurrentState());
				}
			}
			else
			{
				onRelease();
			}
		}
	}

	private VisitPredictionConfig loadConfig()
	{
		VisitPredictionConfig config = configStore.getVisitPredictionConfig();
		// Falls back to a default config when the provider returns none.
		config = config != null ? config : new VisitPredictionConfig();
		return config;
	}

	private boolean isWakeupAllowed()
	{
		return wakeupPolicy.isAllowed();
	}

	private int getAlarmFlags()
	{
		// Returns 1 when the config turns the wake-up alarm off and 0 otherwise; the value is
		// passed as the task's alarm type.
		int alarmFlags = 0;
		if (!config.isUseWakeupAlarm())
		{
			alarmFlags++;
		}
		return alarmFlags;
	}

	private void scheduleAlarm(long delayMillis)
	{
		// The latency and the maximum execution delay both equal the requested delay. The fixed id
		// lets later cancel calls target this alarm.
		TaskInfo.TaskInfoBuilder builder = new TaskInfo.TaskInfoBuilder()
				.setId(823745824)
				.setAction("com.nornera.android.YX7U1M9MF8KLAKRJMY7A")
				.setDescription(LocationIntents.describe("com.nornera.android.YX7U1M9MF8KLAKRJMY7A"))
				.setInterval(TOLERANCE_MILLIS)
				.setMaxExecutionDelay(delayMillis)
				.setLatency(delayMillis)
				.setAlarmReceivingClass(LocationReceiver.class)
				.setAlarmType(getAlarmFlags());

		// On Android 8.0 (API 26) and above, the task also names a job service class.
		if (Validator.isAboveOrEqualsAndroid26())
		{
			builder.setJobServiceClass(LocationReceiverJobService.class);
		}

		taskScheduler.schedule(builder.build());
	}

	private boolean canWakeUp()
	{
		// All four checks must pass: the config is enabled, the device state checker is enabled,
		// the wake-up policy allows it, and background wake-up is enabled in the SDK options.
		return config.isEnabled() && deviceStateChecker.isEnabled() && isWakeupAllowed() && SdkOptionsManager.getInstance(AppContext.get()).getOptions().isBackgroundWakeupEnabled();
	}

	private boolean isExpired(long timestamp)
	{
		// Example: with a max sleep latency of one hour, a wake-up older than an hour counts as
		// expired. The comparison uses the system clock, not the injected clock.
		return timestamp < System.currentTimeMillis() - config.getMaxSleepLatency();
	}

	private void removeExpiredWakeUps()
	{
		// The heap head is always the oldest entry, so the loop can stop at the first entry that
		// has not expired; no newer entry can have expired.
		while (!wakeUpTimes.isEmpty() && isExpired(wakeUpTimes.peek()))
		{
			wakeUpTimes.poll();
		}
	}

	private void scheduleFromPrediction()
	{
		if (canWakeUp())
		{
			StateTransitionEvent transition = predictor.getState();
			if (transition != null)
			{
				handleWakeUpState(transition.getCurrentState());
			}
		}
		else
		{
			onRelease();
		}
	}

	private void resetAndSchedule()
	{
		// A new queue drops the back-off history, so the next transit sequence starts again at the
		// shortest delay.
		wakeUpTimes = new PriorityQueue<>(config.getMaxRunsPerInterval());
		taskScheduler.cancel(823745824);
		predictor.flush();
		long nextTrigger = computeAdaptiveDelay();
		// Example: a next meaningful time 2 h away with a 1 h maximum gives 1 h and is tagged
		// "predictor", while a 20 min result is tagged "meaningful_time". When the alarm fires,
		// handleAction reads this tag back as the alarm origin.
		predictor.setIdentifier(nextTrigger == config.getMaxSleepLatency() ? "predictor" : "meaningful_time");
		scheduleAlarm(nextTrigger);
	}

	private long computeNextDelay()
	{
		int currentWakeUps = wakeUpTimes.size();
		long delay;
		// Example with 5 max runs, a threshold of 3, a 1 min default and a 1 h maximum. With 5
		// wake-ups, the oldest 10 min ago, the wait is 50 min, until the oldest expires. With 4
		// wake-ups it is 1 min × 2^(4−3+1) = 4 min, and with 2 wake-ups it is 2 min on the linear
		// path.
		if (currentWakeUps >= config.getMaxRunsPerInterval())
		{
			long earliestWakeUp = wakeUpTimes.peek();
			delay = earliestWakeUp + config.getMaxSleepLatency() - System.currentTimeMillis();
		}
		else
		{
			int threshold = config.getExponentialThreshold();
			if (currentWakeUps >= threshold)
			{
				delay = computeExponentialDelay(currentWakeUps, threshold);
			}
			else
			{
				delay = computeLinearDelay(currentWakeUps);
			}
		}

		// The cap is applied first and the floor last, so if the default latency were larger than
		// the maximum, the default would win.
		return Math.max(Math.min(config.getMaxSleepLatency(), delay), config.getDefaultSleepLatency());
	}

	private long computeAdaptiveDelay()
	{
		long nextTrigger = intervalCalculator.nextTriggerTime();
		// Here the floor comes first and the cap last, so the maximum wins when the two conflict.
		// A zero or past next trigger becomes the default latency.
		return Math.min(config.getMaxSleepLatency(), Math.max(config.getDefaultSleepLatency(), nextTrigger));
	}

	private long computeLinearDelay(int currentWakeups)
	{
		// Zero wake-ups still give one default latency. A transit backoff of zero keeps every
		// linear step at the default.
		long multiplyFactor = currentWakeups <= 0 ? 1 : currentWakeups;
		return config.getTransitBackoff() == 0 ? config.getDefaultSleepLatency() : multiplyFactor * config.getDefaultSleepLatency();
	}

	private long computeExponentialDelay(int currentWakeups, int threshold)
	{
		// The multiplier doubles with each wake-up from the threshold on: it is 2 at the threshold
		// and 4 one step above it.
		return config.getDefaultSleepLatency() * ((long) Math.pow(2, currentWakeups - threshold + 1));
	}

	private void handleAction(String action)
	{
		// A switch on a null String throws NullPointerException, so null is filtered out here.
		if (action != null)
		{
			long now = clock.getCurrentTimeMillis();
			String alarmOrigin = null;
			String notificationSource = "unknown";
			switch (action)
			{
				case "com.nornera.android.YX7U1M9MF8KLAKRJMY7A":
					alarmOrigin = predictor.getIdentifier();
					notificationSource = "alarm";
					// Only alarm wake-ups count toward the back-off; boot and recovery actions
					// just flush the store.
					recordWakeUp(System.currentTimeMillis());
					break;
				case "android.intent.action.BOOT_COMPLETED":
					flushPredictor();
					notificationSource = "boot_completed";
					break;

				case "com.nornera.android.TZFJN0TP8SSVZ739B3I5":
					flushPredictor();
					notificationSource = "recovery_alarm";
					break;
			}
			// Actions that match no case dispatch no event.
			if (!notificationSource.equals("unknown"))
			{
				dispatch(new WakeUpTriggerEvent.Builder()
								 .setTriggerType(notificationSource)
								 .setTimestamp(now)
								 .setAlarmOrigin(alarmOrigin)
								 .build()
				);
			}
		}
	}

	private void flushPredictor()
	{
		predictor.flush();
	}

	private void handleWakeUpState(ActivityState currentState)
	{
		// Transit or unknown states back off according to the count of recent wake-ups. Any other
		// state clears that history and aims for the next meaningful time.
		if (currentState.isTransit() || currentState.isUnknown())
		{
			predictor.setIdentifier("predictor");
			scheduleAlarm(computeNextDelay());
		}
		else
		{
			resetAndSchedule();
		}
	}

	private void recordWakeUp(long timeMillis)
	{
		// Expired entries are removed first, so the size that computeNextDelay reads counts only
		// recent wake-ups.
		removeExpiredWakeUps();
		wakeUpTimes.add(timeMillis);
		predictor.setPendingIds(wakeUpTimes);
	}

	@Override
	public void reset()
	{
		// Requests the current mode, whose answer arrives through meaningfulTimeListener, and
		// cancels the tasks with ids 5 and 6. It releases everything if wake-ups are not allowed.
		dispatch(new VisitsModeRequest(1, meaningfulTimeListener));
		taskScheduler.cancel(5);
		taskScheduler.cancel(6);
		if (!canWakeUp())
		{
			onRelease();
		}
	}

	@Override
	public void onRelease()
	{
		// Cancels the wake-up alarm and the tasks with ids 5 and 6, then clears the store, so
		// nothing fires until a listener schedules again.
		taskScheduler.cancel(823745824);
		taskScheduler.cancel(5);
		taskScheduler.cancel(6);
		predictor.clear();
	}

	@Override
	public void onStop()
	{
		// Removes the five subscriptions that cancel adds and empties the in-memory queue. The
		// store's copy of the queue is not touched.
		dispatcher.unsubscribe(CustomActionEvent.class, locationUpdateListener);
		dispatcher.unsubscribe(StateTransitionEvent.class, predictionListener);
		dispatcher.unsubscribe(PredictionModeEvent.class, meaningfulTimeListener);
		dispatcher.unsubscribe(LimitedModeEvent.class, activityListener);
		dispatcher.unsubscribe(LocationPermissionChangedEvent.class, stateListener);
		wakeUpTimes.clear();
		unregister();
	}

	/**
	 * No setter validates its argument. The state provider must be set before build because the
	 * constructor reads the config from it; the other collaborators are used once events arrive.
	 */
	public static class Builder
	{
		private Context context;
		private EventBus eventBus;
		private TimeSource clock;
		private TaskScheduler taskScheduler;
		private LocationComponentsProvider stateProvider;
		private ConsentManager deviceStateChecker;
		private LocationStateStore predictor;
		private LocationPermissions wakeupPolicy;

		public Builder(Context context, EventBus eventBus)
		{
			this.context = context;
			this.eventBus = eventBus;
		}

		public Builder setStateProvider(LocationComponentsProvider stateProvider)
		{
			this.stateProvider = stateProvider;
			return this;
		}

		public Builder setClock(TimeSource clock)
		{
			this.clock = clock;
			return this;
		}

		public Builder setTaskScheduler(TaskScheduler taskScheduler)
		{
			this.taskScheduler = taskScheduler;
			return this;
		}

		public Builder setDeviceStateChecker(ConsentManager deviceStateChecker)
		{
			this.deviceStateChecker = deviceStateChecker;
			return this;
		}

		public Builder setPredictor(LocationStateStore predictor)
		{
			this.predictor = predictor;
			return this;
		}

		public Builder setWakeupPolicy(LocationPermissions wakeupPolicy)
		{
			this.wakeupPolicy = wakeupPolicy;
			return this;
		}

		public WakeUpScheduler build()
		{
			return new WakeUpScheduler(this);
		}
	}


}
