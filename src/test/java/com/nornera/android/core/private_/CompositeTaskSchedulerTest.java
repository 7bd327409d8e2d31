package com.nornera.android.core.private_;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;

import com.nornera.android.core.CoreTestState;
import com.nornera.android.core.schedulers.alarm.AlarmHelperReceiver;
import com.nornera.android.core.schedulers.alarm.AlarmScheduler;
import com.nornera.android.core.schedulers.jobscheduler.JobTriggeredService;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The task scheduler the SDK's modules get from the core: alarm or job by task type and flags. */
@RunWith(RobolectricTestRunner.class)
public class CompositeTaskSchedulerTest
{
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    private Context context;
    private TaskScheduler scheduler;

    @Before
    public void setUp() throws Exception
    {
        context = CoreTestState.reset();
        scheduler = new CoreComponentsImpl.CoreComponentsBuilder().setContext(context).build().getScheduler();
    }

    private TaskInfo task(int id, String type)
    {
        return new TaskInfo.TaskInfoBuilder()
                .setId(id)
                .setTaskType(type)
                .setAction("com.nornera.android.common.TEST_" + id)
                .setInterval(HOUR)
                .setLatency(HOUR)
                .setMaxExecutionDelay(HOUR)
                .setAlarmReceivingClass(AlarmHelperReceiver.class)
                .setJobServiceClass(JobTriggeredService.class)
                .build();
    }

    @Test
    public void tasksGoToTheBackendTheirTypeAndTheFlagsChoose()
    {
        AlarmScheduler alarms = AlarmScheduler.getInstance(context);
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        assertTrue(scheduler.schedule(task(1, TaskType.ALARM)));
        assertTrue(alarms.isScheduled(1));
        assertTrue(scheduler.isScheduled(1));

        assertTrue(scheduler.schedule(task(2, TaskType.JOB)));
        assertFalse(alarms.isScheduled(2));
        assertNotNull(jobs.getPendingJob(823745823));
        assertTrue(scheduler.isScheduled(2));

        scheduler.setOptimized(false);
        scheduler.schedule(task(3, TaskType.OPTIMIZED));
        assertTrue(alarms.isScheduled(3));

        scheduler.setOptimized(true);
        scheduler.reschedule();
        assertFalse(alarms.isScheduled(3));
        assertTrue(scheduler.isScheduled(3));

        scheduler.cancel(1);
        assertFalse(scheduler.isScheduled(1));
        assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm());
    }
}
