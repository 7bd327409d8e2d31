/*
 * Handles the broadcast that AlarmScheduler registers with AlarmManager. When the SDK is enabled
 * and the action matches, it reloads, dispatches and reschedules alarms on a background task,
 * keeping the broadcast alive through goAsync until that work ends.
 */
package com.nornera.android.core.schedulers.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.SdkGuard;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ReceiverFinishTimer;
import com.nornera.android.core.private_.TaskRunner;

@ApiAccess
public class AlarmHelperReceiver
		extends BroadcastReceiver
{

	private static final String TAG = Logger.getTag( AlarmHelperReceiver.class );

	@Override
	public void onReceive( final Context context, final Intent intent )
	{
		if ( !SdkGuard.isEnabled() )
		{
			return;
		}

		final Context appContext = context.getApplicationContext();

		final String action = intent.getAction();

		// goAsync keeps the broadcast pending after onReceive returns. The timer wraps that
		// pending result and starts its timeout before any work begins.
		final ReceiverFinishTimer finishTimer = new ReceiverFinishTimer(
				context, AlarmHelperReceiver.class.getSimpleName(), goAsync() );

		finishTimer.startTimeout();

		try
		{
			if ( AlarmScheduler.ACTION_ALARM_TRIGGERED.equals( action ) )
			{
				TaskRunner.builder().step( new Runnable()
				{
					@Override
					public void run()
					{
						AlarmScheduler.getInstance( appContext ).restore();
						// Finishing only after restore returns ends the pending broadcast once due
						// alarms are sent and the next one is set.
						finishTimer.finish();
					}
				} ).start();
			}
		}
		catch ( Throwable e )
		{
			// If building or starting the task throws, the pending broadcast is finished here
			// instead.
			finishTimer.finish();
		}
	}
}
