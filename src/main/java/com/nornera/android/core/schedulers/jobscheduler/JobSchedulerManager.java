package com.nornera.android.core.schedulers.jobscheduler;

import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.annotations.SensitiveData;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.JobConfig;
import com.nornera.android.core.private_.JobSchedulerHelper;
import com.nornera.android.core.private_.TaskMapUtils;
import com.nornera.android.core.private_.TriggeredJob;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class works as a single point of management for the jobs that are
 * scheduled using Android {@link JobScheduler}.
 */
public class JobSchedulerManager
{

    /*
    *
    * Constants, parameters, other fields.
    *
    */

    private final static String logTag = Logger.getTag(JobSchedulerManager.class);

    /**
     * Shared system job id for the single delayed job that wakes the manager for the earliest
     * pending job.
     */
    static final int mainJobId = 823745823;

    // Time frame to look for jobs to load
    static final long syncIntervalMillis = TimeUnit.MINUTES.toMillis(5);

    /**
     * Jobs with a trigger time, keyed by job id as a string; persisted through storage after each
     * change.
     */
    Map<String, TriggeredJob> pendingJobs;

    /**
     * Jobs scheduled on the system under their own id, without a trigger time of their own.
     */
    Map<String, TriggeredJob> agelessJobs;

    @SensitiveData
    private static final AtomicReference<JobSchedulerManager> instance = new AtomicReference<JobSchedulerManager>();

    private final JobStorage storage;

    private final TaskMapUtils selector;

    private final JobScheduler jobScheduler;

    /*
    *
    * Object lifecycle.
    *
    */

    private JobSchedulerManager(Context context)
    {
        AppContext.setContext(context);
        this.storage = new JobStorage(context);
        selector = new TaskMapUtils();
        jobScheduler = ((JobScheduler) AppContext.get().getSystemService(Context.JOB_SCHEDULER_SERVICE));
        pendingJobs = new HashMap<String, TriggeredJob>();
        agelessJobs = new HashMap<String, TriggeredJob>();
    }

    /**
     * Lock-free lazy singleton: two racing threads may each build a manager, but compareAndSet
     * keeps only the first and both return it.
     */
    public static JobSchedulerManager getInstance(Context context)
    {
        JobSchedulerManager jobSchedulerManager = instance.get();
        if (jobSchedulerManager == null)
        {
            instance.compareAndSet(null, new JobSchedulerManager(context));
            jobSchedulerManager = instance.get();
        }
        return jobSchedulerManager;
    }

    /**
     * Keeps the one system job under mainJobId pointed at the earliest pending job, skipping a
     * reschedule when the stored time is unchanged.
     */
    private void scheduleNextAlarm()
    {
        TriggeredJob nextTask = selector.getEarliest(pendingJobs);
        if (nextTask == null)
        {
            // No future events
            cancelNextAlarm();
        }
        else
        {
            long nextJobTime = nextTask.getTriggerElapsedRealtime();
            // Storage clears itself first if a reboot is detected, so after a reboot this reads 0
            // and forces a reschedule.
            long lastAlarm = storage.getNextJobTime();

            // We only schedule this if the next trigger time has changed
            if (lastAlarm != nextJobTime)
            {
                // We make sure we are not scheduling a job in the past
                // This might happen if the trigger time is very close to now
                // and time has passed
                if (nextJobTime >= SystemClock.elapsedRealtime())
                {
                    scheduleDelayedJob(nextTask);
                    storage.setNextJobTime(nextJobTime);
                    onNextJobTimeChanged(nextJobTime);
                }
                else
                {
                    // We've found an alarm in the past, we must clear up this job
                    // and try again
                    pendingJobs.remove(nextTask.getId());
                    storage.saveJobs(pendingJobs);
                    // Recursion ends because each pass removes one job; an empty queue cancels the
                    // main job.
                    scheduleNextAlarm();
                }
            }
        }
    }

    private void cancelNextAlarm()
    {
        if (jobScheduler != null)
        {
            jobScheduler.cancel(mainJobId);
        }
        // Zero marks that no main job is scheduled, so the next non-zero trigger time always
        // differs and is scheduled.
        storage.setNextJobTime(0);
    }

    public synchronized void removeJob(int jobId)
    {
        String jobTag = Integer.toString(jobId);
        // The id is removed from both maps because the same id could sit in either one.
        if (pendingJobs.containsKey(jobTag) && pendingJobs.get(jobTag) != null)
        {
            pendingJobs.remove(jobTag);
            storage.saveJobs(pendingJobs);

            scheduleNextAlarm();
        }
        if (agelessJobs.containsKey(jobTag) && agelessJobs.get(jobTag) != null)
        {
            agelessJobs.remove(jobTag);
            storage.saveAgelessJobs(agelessJobs);
            // No null check on jobScheduler here, unlike cancelNextAlarm and the schedule helpers.
            jobScheduler.cancel(jobId);
        }
    }

    /**
     * This method does the following:
     * <ul>
     * <li>Reloads the pending jobs from storage, keeping only the persisted ones after a reboot</li>
     * <li>Finds those triggered jobs that are due inside the time window configured by
     * {@link #syncIntervalMillis} and schedules them to run on the system {@link JobScheduler}</li>
     * <li>Queues recurring jobs again, one interval later</li>
     * <li>Schedules the next iteration for the earliest pending job</li>
     * </ul>
     */
    public synchronized void runDueJobs()
    {
        // Reload the jobs from storage
        pendingJobs = storage.loadJobs();
        // After a reboot only persisted jobs are kept, since non-persisted ones do not survive it.
        if (storage.hasRebooted())
        {
            pendingJobs = filterPersistentJobs(pendingJobs);
            storage.saveJobs(pendingJobs);
        }

        long currentTime = SystemClock
                .elapsedRealtime();

        // Get the jobs due
        final List<TriggeredJob> jobsToRun = selector.getTasksDueBefore(pendingJobs, currentTime + syncIntervalMillis);
        if (!jobsToRun.isEmpty())
        {
            // Remove the jobs from the pending queue
            selector.removeTasks(pendingJobs, jobsToRun);

            // Schedule the jobs to run
            Collections.sort(jobsToRun);
            for (TriggeredJob pendingJob : jobsToRun)
            {
                // Every due job, even one a few minutes early, is handed to the system to run
                // immediately.
                scheduleSystemJob(pendingJob);
                // If the job is recurrent, we schedule it again (only those that should run)
                JobConfig jobInfo = pendingJob.getInfo();
                if (jobInfo.hasInterval())
                {

                    // We'll simulate that the job was run at the time it was
                    // supposed to be run (rather than current time) and push the
                    // alarm from there
                    long missedDelay = 0;
                    // Only a future trigger adds delay; an overdue job gets 0, so its next run is
                    // one interval from now.
                    if (pendingJob.getTriggerElapsedRealtime() > currentTime)
                    {
                        missedDelay = pendingJob.getTriggerElapsedRealtime() - currentTime;
                    }
                    long newTriggerTime = SystemClock.elapsedRealtime() + missedDelay + jobInfo.getInterval();

                    long newUtcTime = System.currentTimeMillis() + missedDelay + jobInfo.getInterval();

                    // Always true for a positive interval; a zero or negative interval leaves the
                    // recurring job unqueued.
                    if (newTriggerTime > SystemClock.elapsedRealtime())
                    {
                        TriggeredJob triggeredJob = new TriggeredJob(jobInfo, newTriggerTime, newUtcTime);
                        // Keyed by job id, so the new occurrence replaces any entry left for the
                        // same id.
                        pendingJobs.put(Integer.toString(jobInfo.getJobId()), triggeredJob);
                    }
                }
            }
            storage.saveJobs(pendingJobs);
        }
        // Schedule the next batch of jobs
        scheduleNextAlarm();
    }

    public synchronized void reloadJobs()
    {
        pendingJobs = storage.loadJobs();
        agelessJobs = storage.loadAgelessJobs();
    }

    /**
     * Checks whether the main job or the job with the given id is pending on the system
     * {@link JobScheduler}.
     *
     * @param jobId the unique id of the job
     * @return whether one of these jobs is pending
     */
    public synchronized boolean isJobPending(int jobId)
    {
        // True when the main job is pending even if the given id is not, since the main job may
        // later run it.
        return jobScheduler.getPendingJob(mainJobId) != null || jobScheduler.getPendingJob(jobId) != null;
    }

    /**
     * Whether the manager holds a job with the given id, pending or ageless.
     */
    public synchronized boolean isScheduled(int jobId)
    {
        String jobTag = Integer.toString(jobId);
        return pendingJobs.containsKey(jobTag) || agelessJobs.containsKey(jobTag);
    }

    /**
     * Schedules a {@link JobConfig} using {@link JobScheduler}
     *
     * @param jobInfo the job description
     * @return always true
     */
    public synchronized boolean scheduleJob(JobConfig jobInfo)
    {
        //If the job is dedicated, we leave it to the scheduler
        //to schedule it for ASAP
        if (jobInfo.isDedicatedSchedule())
        {
            // Dedicated jobs bypass the pending queue and go straight to the system under their
            // own id.
            addAgelessJob(jobInfo);
        }
        else
        {
            long latency = 0l;

            //If the job has interval, we respect it and use it as the latency
            if (jobInfo.getInterval() != 0L)
            {
                // A non-zero interval wins over the latency, so a recurring job first runs one
                // interval from now.
                latency = jobInfo.getInterval();
            }
            else
            {
                latency = jobInfo.getLatency();
            }

            // A latency of zero or less means run as soon as possible, handled as an ageless job.
            if (latency > 0L)
            {
                /*
                *  Jobs are pushed to the queue as a TriggeredJob
                */
                long triggerElapsedTime = latency + SystemClock.elapsedRealtime();
                long triggerUtcTime = latency + System.currentTimeMillis();
                TriggeredJob triggeredJob = new TriggeredJob(jobInfo, triggerElapsedTime, triggerUtcTime);
                onJobQueued(triggeredJob);

                pendingJobs.put(triggeredJob.getId(), triggeredJob);
                storage.saveJobs(pendingJobs);

                scheduleNextAlarm();
            }
            else
            {
                addAgelessJob(jobInfo);
            }
        }
        return true;
    }

    /**
     * Unregisters alarm and clears saved job queue
     */
    public synchronized void cancelAll()
    {
        // Clear the queue
        pendingJobs.clear();
        // With the queue empty, scheduleNextAlarm finds no job and cancels the main job.
        storage.saveJobs(pendingJobs);

        // Cancel alarms
        scheduleNextAlarm();

        //Cancel ageless jobs
        for (TriggeredJob job : agelessJobs.values())
        {
            // Cancels the system jobs but leaves the ageless map and its stored copy in place.
            jobScheduler.cancel(job.getInfo().getJobId());
        }
    }


    /**
     * Creates a {@link TriggeredJob} based on the {@link JobConfig}, stores it among the ageless jobs
     * and schedules it on {@link JobScheduler}.
     *
     * @param jobInfo - Job description.
     */
    private void addAgelessJob(JobConfig jobInfo)
    {
        // Built without trigger times, so scheduleDelayedJob schedules it under its own job id.
        TriggeredJob triggeredJob = new TriggeredJob(jobInfo);
        agelessJobs.put(triggeredJob.getId(), triggeredJob);
        storage.saveAgelessJobs(agelessJobs);
        scheduleDelayedJob(triggeredJob);
    }

    /**
     * Schedules a job to be executed by the system as soon as possible.
     *
     * @param triggeredJob - Job description.
     */
    private void scheduleSystemJob(TriggeredJob triggeredJob)
    {
        //Create a JobInfo to run as soon as possible
        if (jobScheduler != null)
        {
            android.app.job.JobInfo jobInfo = JobSchedulerHelper.buildImmediateJobInfo(AppContext.get(), triggeredJob);
            jobScheduler.schedule(jobInfo);
        }
    }

    /**
     * Runs when an ageless job fires: reloads from storage, hands the job to the system, and drops
     * it unless it recurs.
     */
    synchronized void cancelAgelessJob(int jobId)
    {
        //fetch ageless jobs in memory
        agelessJobs = storage.loadAgelessJobs();
        if (storage.hasRebooted())
        {
            agelessJobs = filterPersistentJobs(agelessJobs);
            storage.saveAgelessJobs(agelessJobs);
        }
        //gets the triggered job via the jobId and schedules it
        final String jobTag = Integer.toString(jobId);
        TriggeredJob triggeredJob = agelessJobs.get(jobTag);
        if (triggeredJob != null)
        {
            scheduleSystemJob(triggeredJob);
            JobConfig jobInfo = triggeredJob.getInfo();
            // Recurring ageless jobs stay stored so later runs can find them again.
            if (jobInfo != null && !jobInfo.hasInterval())
            {
                agelessJobs.remove(jobTag);
                storage.saveAgelessJobs(agelessJobs);
            }
        }
    }

    /**
     * Filters the jobs from the provided map that are set to be persisted.
     *
     * @param jobs - map of jobs to be filtered
     * @return map of jobs to be persisted
     */
    private Map<String, TriggeredJob> filterPersistentJobs(Map<String, TriggeredJob> jobs)
    {
        // Entries with a null job or null info are dropped along with non-persisted ones.
        HashMap<String, TriggeredJob> persistentJobs = new HashMap<String, TriggeredJob>();

        for (Map.Entry<String, TriggeredJob> entry : jobs.entrySet())
        {
            TriggeredJob triggeredJob = entry.getValue();
            if (triggeredJob != null)
            {
                JobConfig jobInfo = triggeredJob.getInfo();
                if (jobInfo != null && jobInfo.isPersisted())
                {
                    persistentJobs.put(entry.getKey(), triggeredJob);
                }
            }
        }

        return persistentJobs;
    }

    /**
     * Schedules a delayed job on the system {@link JobScheduler}
     *
     * @param triggeredJob - Job to be scheduled
     */
    private void scheduleDelayedJob(TriggeredJob triggeredJob)
    {
        if (jobScheduler != null)
        {
            int jobId;
            long jobTriggerTime = triggeredJob.getTriggerTime();

            //Jobs with a trigger time use the main job id,
            //the others are scheduled with their own id
            if (jobTriggerTime > 0)
            {
                jobId = mainJobId;
            }
            else
            {
                jobId = triggeredJob.getInfo().getJobId();
            }

            android.app.job.JobInfo jobInfo = JobSchedulerHelper.buildJobInfo(triggeredJob, jobId,
                    new ComponentName(AppContext.get(), JobTriggeredService.class));

            jobScheduler.schedule(jobInfo);
        }
    }

    public static void clearStorage(Context context)
    {
        // Creates the manager if needed just to reach its storage.
        getInstance(context).storage.clearPreferences();
    }

    // Hooks
    private void onNextJobTimeChanged(long triggerTime)
    {
        // Nothing to do
    }

    private void onJobQueued(TriggeredJob triggeredJob)
    {
        // Nothing to do
    }
}
