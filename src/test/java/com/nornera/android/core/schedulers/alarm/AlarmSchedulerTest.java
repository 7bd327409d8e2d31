package com.nornera.android.core.schedulers.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.nornera.android.core.CoreTestState;
import com.nornera.android.core.SdkGuard;
import com.nornera.android.core.private_.AlarmInfo;
import com.nornera.android.core.private_.Extras;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

/** Alarms of the SDK's periodic work, kept in storage behind one system alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest
{
    private static final String ACTION = "com.nornera.android.common.TEST_REQUEST";
    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);

    private Context context;
    private ShadowAlarmManager alarmManager;

    @Before
    public void setUp() throws Exception
    {
        context = CoreTestState.reset();
        alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        SdkGuard.setEnabled(true);
    }

    @After
    public void tearDown()
    {
        SdkGuard.setEnabled(false);
    }

    @Test
    public void aDueAlarmIsBroadcastToItsReceiverWhenTheSystemAlarmFiresAndARepeatingOneIsSetAgain() throws Exception
    {
        AlarmScheduler scheduler = AlarmScheduler.getInstance(context);
        AlarmInfo info = new AlarmInfo.Builder()
                .setCode(7)
                .setAction(ACTION)
                .setReceiverClass(AlarmHelperReceiver.class)
                .setInterval(MINUTE)
                .setLatency(MINUTE)
                .setExtras(new Extras(Collections.<String, Object>singletonMap("request", "events")))
                .build();

        assertTrue(scheduler.schedule(info));
        assertTrue(scheduler.isScheduled(7));
        ShadowAlarmManager.ScheduledAlarm systemAlarm = alarmManager.peekNextScheduledAlarm();
        assertNotNull(systemAlarm);
        assertEquals(SystemClock.elapsedRealtime() + MINUTE, systemAlarm.getTriggerAtMs());

        ShadowSystemClock.advanceBy(Duration.ofMillis(MINUTE));
        alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent dispatched = awaitBroadcast(ACTION);

        assertEquals(AlarmHelperReceiver.class.getName(), dispatched.getComponent().getClassName());
        assertEquals("events", dispatched.getStringExtra("request"));
        assertEquals("alarm", dispatched.getStringExtra("com.nornera.android.core.schedulers.EXTRA_TRIGGER_TYPE"));
        assertEquals(SystemClock.elapsedRealtime() + MINUTE, awaitSystemAlarm().getTriggerAtMs());
        assertTrue(scheduler.isScheduled(7));
    }

    @Test
    public void aCancelledAlarmLeavesStorageAndTheSystemAlarm()
    {
        AlarmScheduler scheduler = AlarmScheduler.getInstance(context);
        scheduler.schedule(new AlarmInfo.Builder().setCode(9).setAction(ACTION)
                .setReceiverClass(AlarmHelperReceiver.class).setLatency(MINUTE).setInterval(MINUTE).build());

        scheduler.cancel(9);

        assertFalse(scheduler.isScheduled(9));
        assertNull(alarmManager.peekNextScheduledAlarm());
        scheduler.load();
        assertFalse(scheduler.isScheduled(9));
    }

    private ShadowAlarmManager.ScheduledAlarm awaitSystemAlarm() throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (alarmManager.peekNextScheduledAlarm() == null && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(20);
        }
        return alarmManager.peekNextScheduledAlarm();
    }

    private Intent awaitBroadcast(String action) throws InterruptedException
    {
        Application application = (Application) context;
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (System.currentTimeMillis() < deadline)
        {
            for (Intent intent : shadowOf(application).getBroadcastIntents())
            {
                if (action.equals(intent.getAction()))
                {
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no broadcast " + action);
    }
}
