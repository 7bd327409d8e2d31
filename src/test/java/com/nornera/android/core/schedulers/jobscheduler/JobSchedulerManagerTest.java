package com.nornera.android.core.schedulers.jobscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.CoreTestState;
import com.nornera.android.core.private_.Extras;
import com.nornera.android.core.private_.JobConfig;
import com.nornera.android.core.private_.JobSchedulerHelper;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Jobs of the SDK on Android 8+: delayed jobs wait behind one main system job. */
@RunWith(RobolectricTestRunner.class)
public class JobSchedulerManagerTest
{
    private static final String ACTION = "com.nornera.android.common.TEST_REQUEST";
    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);

    private Context context;
    private JobScheduler system;

    @Before
    public void setUp() throws Exception
    {
        context = CoreTestState.reset();
        system = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void aDelayedJobWaitsBehindTheMainJobAndIsHandedToTheSystemWhenDue()
    {
        JobSchedulerManager manager = JobSchedulerManager.getInstance(context);
        JobConfig config = new JobConfig.Builder()
                .setJobId(42)
                .setAction(ACTION)
                .setLatency(MINUTE)
                .setMaxDelay(2 * MINUTE)
                .setJobService(JobTriggeredService.class)
                .build();

        assertTrue(manager.scheduleJob(config));
        JobInfo mainJob = system.getPendingJob(JobSchedulerManager.mainJobId);
        assertNotNull(mainJob);
        assertEquals(MINUTE, mainJob.getMinLatencyMillis());
        assertEquals(JobTriggeredService.class.getName(), mainJob.getService().getClassName());
        assertNull(system.getPendingJob(42));

        ShadowSystemClock.advanceBy(Duration.ofMillis(MINUTE));
        manager.runDueJobs();

        JobInfo job = system.getPendingJob(42);
        assertNotNull(job);
        assertEquals(JobTriggeredService.class.getName(), job.getService().getClassName());
        assertFalse(manager.isScheduled(42));
        assertEquals(ACTION, job.getTransientExtras().getString(JobSchedulerHelper.EXTRA_JOB_ACTION));
        assertEquals("job_scheduler", job.getTransientExtras()
                .getString("com.nornera.android.core.schedulers.EXTRA_TRIGGER_TYPE"));
        assertNull(system.getPendingJob(JobSchedulerManager.mainJobId));
    }

    @Test
    public void aDedicatedJobGoesToTheSystemUnderItsOwnIdUntilRemoved()
    {
        JobSchedulerManager manager = JobSchedulerManager.getInstance(context);
        manager.scheduleJob(new JobConfig.Builder()
                .setJobId(43)
                .setAction(ACTION)
                .setJobService(JobTriggeredService.class)
                .setDedicatedSchedule(true)
                .build());

        assertNotNull(system.getPendingJob(43));
        assertTrue(manager.isScheduled(43));

        manager.removeJob(43);

        assertNull(system.getPendingJob(43));
        assertFalse(manager.isScheduled(43));
    }

    @Test
    public void aStartedJobIsHandedOnWithItsActionAndExtras()
    {
        JobSchedulerManager.getInstance(context).scheduleJob(new JobConfig.Builder()
                .setJobId(44)
                .setAction(ACTION)
                .setJobService(JobTriggeredService.class)
                .setExtras(new Extras(Collections.<String, Object>singletonMap("user_id", "user-1")))
                .setDedicatedSchedule(true)
                .build());
        JobInfo job = system.getPendingJob(44);

        Intent started = JobSchedulerHelper.toIntent(new JobParameters(null, null, 44, job.getExtras(),
                job.getTransientExtras(), null, 0, false, false, false, null, null, null));

        assertEquals(ACTION, started.getAction());
        assertEquals("user-1", started.getStringExtra("user_id"));
    }
}
