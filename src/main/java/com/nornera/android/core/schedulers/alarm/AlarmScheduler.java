/*
 * Keeps a process-wide map of pending alarms, saves it through AlarmStorage, and registers only
 * the earliest one with AlarmManager, through a single PendingIntent aimed at AlarmHelperReceiver.
 * schedule, cancel and cancelAll change the map, save it and call scheduleNext. When the system
 * alarm fires, the receiver calls restore, which reloads the map, broadcasts each alarm due within
 * the trigger window to its own receiver, re-adds periodic ones and registers the next one.
 * Trigger times are elapsed-realtime values, and wall-clock timestamps are kept alongside them for
 * the broadcast extras. Most public methods are synchronized on the single instance.
 */
package com.nornera.android.core.schedulers.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.annotations.SensitiveData;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Alarm;
import com.nornera.android.core.private_.AlarmInfo;
import com.nornera.android.core.private_.TaskMapUtils;
import com.nornera.android.core.util.BundleUtils;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class AlarmScheduler
{

	private final TaskMapUtils queue;

	private static final String TAG = Logger.getTag( AlarmScheduler.class );

	static final String ACTION_ALARM_TRIGGERED = "com.nornera.android.core.AlarmTriggeredEvent";
	/**
	 * Alarms due up to five minutes ahead fire together in restore rather than waiting for a
	 * separate system alarm.
	 */
	static final long TRIGGER_WINDOW_MILLIS = TimeUnit.MINUTES.toMillis( 5 );

	/**
	 * A fixed request code makes every createPendingIntent call refer to the same system
	 * PendingIntent, so a new set replaces the old one and cancel removes it.
	 */
	private static final int REQUEST_CODE = 99;
	public static final int NO_FLAGS = 0;

	@SensitiveData
	private static final AtomicReference<AlarmScheduler> INSTANCE = new AtomicReference<AlarmScheduler>();

	AlarmStorage storage;
	/**
	 * Chooses in scheduleNext between setAndAllowWhileIdle, used only on Android 6.0 and above,
	 * and plain set.
	 */
	boolean allowWhileIdle;
	Map<String, Alarm> alarms;

	private AlarmScheduler( final Context context )
	{
		AppContext.setContext( context );
		storage = new AlarmStorage( context );
		queue = new TaskMapUtils();
		alarms = new HashMap<>();
	}

	public static AlarmScheduler getInstance( final Context context )
	{
		AtomicReference<AlarmScheduler> ref = INSTANCE;
		AlarmScheduler instance = ref.get();
		if ( instance == null )
		{
			// If two threads race, both may construct an instance, but compareAndSet keeps only
			// the first, and the loser reads back the winner. Every caller therefore gets the same
			// object.
			ref.compareAndSet( null, new AlarmScheduler( context ) );
			instance = ref.get();
		}

		return instance;
	}

	private void scheduleNext()
	{
		// With no alarm left, the system alarm is cancelled and the stored next time is reset to
		// 0.
		final Alarm earliest = queue.getEarliest( alarms );

		if ( earliest == null )
		{
			cancelAlarm();
		}
		else
		{
			final long triggerElapsedTime = earliest.getTriggerElapsedRealtime();
			final long originalTimestamp = earliest.getTriggerTime();
			final long savedAlarmTime = storage.getNextAlarmTime();

			// Equal values mean this trigger is already registered under the same PendingIntent,
			// so nothing is set again.
			if ( savedAlarmTime != triggerElapsedTime )
			{
				boolean pastOverdue = triggerElapsedTime < SystemClock.elapsedRealtime();
				if ( !pastOverdue )
				{
					final AlarmManager alarmManager = getAlarmManager();

					if ( alarmManager != null )
					{
						if ( allowWhileIdle && Validator.isAboveOrEqualsAndroid23() )
						{
							alarmManager.setAndAllowWhileIdle(
									toAlarmType( earliest.getBackoffPolicy() ),
									triggerElapsedTime,
									createPendingIntent() );
						}
						else
						{
							alarmManager.set(
									toAlarmType( earliest.getBackoffPolicy() ),
									triggerElapsedTime,
									createPendingIntent() );
						}

						// Stored only after AlarmManager took the call. With no AlarmManager,
						// nothing is stored, so a later call tries again.
						storage.setNextAlarmTime( triggerElapsedTime );
						onAlarmScheduled( triggerElapsedTime, originalTimestamp );
					}
				}
				else
				{
					// An earliest alarm already in the past is dropped without being dispatched,
					// and the method recurses. Each pass removes one entry, so it stops at a
					// future alarm or an empty map.
					alarms.remove( earliest.getId() );
					storage.saveAlarms( alarms );
					scheduleNext();
				}
			}
		}
	}

	private void cancelAlarm()
	{
		final AlarmManager alarmManager = getAlarmManager();
		final PendingIntent pendingIntent = createPendingIntent();
		alarmManager.cancel( pendingIntent );
		pendingIntent.cancel();
		storage.setNextAlarmTime( 0 );
	}

	private PendingIntent createPendingIntent()
	{
		Intent intent = new Intent( AppContext.get(), AlarmHelperReceiver.class );
		intent.setAction( ACTION_ALARM_TRIGGERED );
		intent.setPackage( AppContext.get().getPackageName() );
		return PendingIntent.getBroadcast( AppContext.get(), REQUEST_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
	}

	private AlarmManager getAlarmManager()
	{
		return ( AlarmManager ) AppContext.get().getSystemService(
				Context.ALARM_SERVICE );
	}

	public synchronized void cancel( int code )
	{
		// Alarms are looked up by the decimal string of the code, e.g. 7 becomes "7". An unknown
		// code changes nothing and leaves storage untouched.
		String key = Integer.toString( code );
		Alarm alarm = alarms.get( key );
		if ( alarm != null )
		{
			alarms.remove( key );
			storage.saveAlarms( alarms );
			scheduleNext();
		}
	}

	public synchronized void restore()
	{
		alarms = storage.loadAlarms();
		final long now = SystemClock.elapsedRealtime();
		// Example: with now at 100000 ms, every alarm triggering before 400000 ms is taken.
		List<Alarm> triggered = queue.getTasksDueBefore( alarms, now + TRIGGER_WINDOW_MILLIS );

		if ( triggered.isEmpty() == false )
		{
			queue.removeTasks( alarms, triggered );
			Collections.sort( triggered );

			for ( Alarm alarm : triggered )
			{
				dispatchAlarm( alarm );

				AlarmInfo alarmInfo = alarm.getInfo();
				if ( alarmInfo.isPeriodic() )
				{
					// For an alarm fired early, minWindow adds its remaining time so the next
					// period counts from the planned trigger. Example: trigger 160000, now 100000
					// and latency 30000 give about 190000.
					long minWindow = 0;

					if ( alarm.getTriggerElapsedRealtime() > now )
					{
						minWindow = alarm.getTriggerElapsedRealtime() - now;
					}

					long elapsedRealtime = SystemClock.elapsedRealtime() + minWindow + alarmInfo
							.getLatency();
					long timestamp = TimeUtils.elapsedRealtimeToTimestamp( elapsedRealtime );

					// With zero latency and an alarm that is not early, the new time equals the
					// first clock read, which is not greater than the second read, so the periodic
					// alarm is not re-added.
					if ( elapsedRealtime > SystemClock.elapsedRealtime() )
					{
						Alarm newAlarm = new Alarm.AlarmBuilder().setInfo( alarmInfo )
								.setTriggerElapsedRealtime( elapsedRealtime ).setTriggerTime(
										timestamp ).build();
						alarms.put( Integer.toString( alarmInfo.getCode() ), newAlarm );
					}
				}
			}

			// Storage is rewritten only when at least one alarm fired. scheduleNext runs in every
			// case.
			storage.saveAlarms( alarms );
		}
		scheduleNext();
	}

	public synchronized void load()
	{
		alarms = storage.loadAlarms();
	}

	public synchronized boolean isScheduled( final int code )
	{
		return alarms.containsKey( Integer.toString( code ) );
	}

	public synchronized boolean schedule( AlarmInfo alarmInfo )
	{
		// The trigger is now plus the interval. An interval of -1000 lands in the past, so false
		// is returned with the map unchanged.
		final long elapsedRealtime = SystemClock.elapsedRealtime() + alarmInfo
				.getInterval();
		final long timestamp = TimeUtils.elapsedRealtimeToTimestamp( elapsedRealtime );

		if ( elapsedRealtime < SystemClock.elapsedRealtime() )
		{
			return false;
		}

		final Alarm alarm = new Alarm.AlarmBuilder().setInfo( alarmInfo )
				.setTriggerElapsedRealtime( elapsedRealtime ).setTriggerTime( timestamp )
				.build();
		// An alarm with an existing id replaces the earlier entry.
		alarms.put( alarm.getId(), alarm );

		storage.saveAlarms( alarms );
		onAlarmCancelled( alarm );
		scheduleNext();
		return true;
	}

	public synchronized void cancelAll()
	{
		alarms.clear();
		storage.saveAlarms( alarms );
		scheduleNext();
	}

	/**
	 * Empties storage and the in-memory map without cancelling a registered system alarm or
	 * calling scheduleNext.
	 */
	public static void clearAll( Context context )
	{
		AlarmScheduler helper = getInstance( context );
		helper.storage.clear();
		helper.alarms.clear();
	}

	public synchronized void setAllowWhileIdle( final boolean allowWhileIdle )
	{
		this.allowWhileIdle = allowWhileIdle;
	}

	private void dispatchAlarm( final Alarm alarm )
	{
		final AlarmInfo info = alarm.getInfo();
		// Sends an explicit broadcast to the alarm's receiver class in this package, carrying the
		// planned wall-clock time and the trigger type "alarm", plus the alarm's own extras when
		// present.
		Intent intent = new Intent( AppContext.get(), info.getReceiverClass() );
		intent.setAction( info.getAction() );
		intent.setPackage( AppContext.get().getPackageName() );
		intent.putExtra(
				"com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP", alarm.getTriggerTime() );
		intent.putExtra( "com.nornera.android.core.schedulers.EXTRA_TRIGGER_TYPE",
				"alarm" );
		if ( info.getExtras() != null )
		{
			intent.putExtras( BundleUtils.toBundle( info.getExtras() ) );
		}
		AppContext.get().sendBroadcast( intent );
	}

	private void onAlarmScheduled( final long triggerElapsedTime, final long triggerTime )
	{
	}

	private void onAlarmCancelled( Alarm alarm )
	{
	}

	/**
	 * Value 1 selects ELAPSED_REALTIME, which does not wake the device; every other value selects
	 * ELAPSED_REALTIME_WAKEUP. Both read the trigger as elapsed realtime, matching the times used
	 * here.
	 */
	private int toAlarmType( int customType )
	{
		switch ( customType )
		{
			case 1:
				return AlarmManager.ELAPSED_REALTIME;
			default:
				return AlarmManager.ELAPSED_REALTIME_WAKEUP;
		}
	}
}
