/*
 * Moves task settings onto the Android JobScheduler and back. toJobConfig turns a TaskInfo into a
 * JobConfig, buildJobInfo and buildImmediateJobInfo turn a TriggeredJob's config into a JobInfo,
 * and toIntent turns the JobParameters of a running job into an Intent. putJobExtras and toIntent
 * share the extra keys defined here. Persisted jobs carry their extras in a PersistableBundle and
 * others in transient extras, and toIntent reads back whichever holds data.
 */
package com.nornera.android.core.private_;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.PersistableBundle;

import java.util.concurrent.TimeUnit;

import com.nornera.android.core.util.BundleUtils;

public class JobSchedulerHelper
{
    /**
     * Key of the nested bundle holding the caller's own extras, kept apart from the action and
     * timing keys.
     */
    public static final String EXTRA_JOB_BUNDLE = "com.nornera.android.core.schedulers.jobscheduler.EXTRA_JOB_BUNDLE";

    public static final String EXTRA_JOB_ACTION = "com.nornera.android.core.schedulers.jobscheduler.EXTRA_JOB_ACTION";

    public static final String EXTRA_JOB_DESCRIPTION = "com.nornera.android.core.schedules.jobscheduler.EXTRA_JOB_DESCRIPTION";

    /**
     * Initial backoff delay handed to setBackoffCriteria: 30 seconds, that is 30000 ms.
     */
    private final static long BACKOFF_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(30);


    /**
     * Periodic tasks receive interval and flex; one-shot tasks receive latency and max delay. The
     * other pair keeps the JobConfig builder's defaults, and the shared fields follow in both
     * cases.
     */
    public static JobConfig toJobConfig(TaskInfo main)
    {
        JobConfig.Builder jobConfigBuilder = new JobConfig.Builder();

        if (main.isPeriodic())
        {
            jobConfigBuilder.setInterval(main.getInterval())
                    .setPeriodFlex(main.getPeriodFlex());
        }
        else
        {
            jobConfigBuilder.setLatency(main.getLatency())
                    .setMaxDelay(main.getMaxExecutionDelay());
        }

        return jobConfigBuilder
                .setJobId(main.getId())
                .setAction(main.getAction())
                .setDescription(main.getDescription())
                .setBackoffPolicy(main.getBackoffPolicy())
                .setNetworkType(main.getNetworkType())
                .setRequiresCharging(main.isRequiresCharging())
                .setJobService(main.getJobServiceClass())
                .setExtras(main.getExtras())
                .setDedicatedSchedule(main.isDedicatedSchedule())
                .setPersisted(main.isPersisted())
                .build();
    }

    /**
     * The job id and service component come from the caller, not from the config, so one config
     * can be scheduled under another id. The lint suppression covers setPersisted, which needs the
     * RECEIVE_BOOT_COMPLETED permission.
     */
    @SuppressLint("MissingPermission")
    public static JobInfo buildJobInfo(TriggeredJob triggeredJob, int toScheduleId, ComponentName serviceComponent)
    {
        final JobConfig config = triggeredJob.getInfo();

        final JobInfo.Builder builder = new JobInfo.Builder(toScheduleId, serviceComponent);

        if (config.hasInterval())
        {
            // Without a flex the single-argument setPeriodic is used and the platform picks the
            // flex window.
            if (config.getPeriodFlex() != null)
            {
                builder.setPeriodic(config.getInterval(), config.getPeriodFlex());
            }
            else
            {
                builder.setPeriodic(config.getInterval());
            }
        }
        else
        {
            // A latency or deadline of 0 or less sets no constraint, so a one-shot config with
            // both at 0 adds neither.
            if (config.getLatency() > 0)
            {
                builder.setMinimumLatency(config.getLatency());
            }

            if (config.getMaxDelay() > 0)
            {
                builder.setOverrideDeadline(config.getMaxDelay());
            }
        }

        final Extras extras = config.getExtras();

        // Persisted jobs must use persistable extras, since JobScheduler does not allow transient
        // extras on a persisted job.
        if (config.isPersisted())
        {
            final PersistableBundle extraBundle = new PersistableBundle();

            putJobExtras(extraBundle, triggeredJob);

            if (extras != null)
            {
                extraBundle.putPersistableBundle(EXTRA_JOB_BUNDLE, BundleUtils.toPersistableBundle
                        (extras));
            }

            builder.setPersisted(true).setExtras(extraBundle);
        }
        else
        {
            // Non-persisted jobs use transient extras, a plain Bundle that can hold types a
            // PersistableBundle cannot.
            final Bundle extraBundle = new Bundle();

            putJobExtras(extraBundle, triggeredJob);

            if (extras != null)
            {
                extraBundle.putBundle(EXTRA_JOB_BUNDLE, BundleUtils.toBundle(extras));
            }

            builder.setTransientExtras(extraBundle);
        }

        // The backoff policy and network type codes go through the mapping methods below before
        // reaching the builder.
        return builder.setBackoffCriteria(BACKOFF_DELAY_MILLIS, mapBackoffPolicy(config.getBackoffPolicy()))
                .setRequiredNetworkType(mapNetworkType(config.getNetworkType()))
                .setRequiresCharging(config.isRequiresCharging())
                .build();
    }

    /**
     * Reverses buildJobInfo: a non-empty persistent extras bundle wins; otherwise the transient
     * extras are read.
     */
    public static Intent toIntent(JobParameters jobParams)
    {
        BaseBundle extras;

        if (jobParams.getExtras() != null && !jobParams.getExtras().isEmpty())
        {
            extras = jobParams.getExtras();
        }
        else
        {
            extras = jobParams.getTransientExtras();
        }

        // A missing action key gives an Intent with a null action.
        final String jobAction = extras.getString(EXTRA_JOB_ACTION);
        
        final Bundle userExtras = new Bundle();

        // The nested user bundle is read back with the bundle type that matches how it was stored.
        if (extras.containsKey(EXTRA_JOB_BUNDLE))
        {
            if (extras instanceof PersistableBundle)
            {
                userExtras.putAll(((PersistableBundle) extras).getPersistableBundle(EXTRA_JOB_BUNDLE));
            }
            else if (extras instanceof Bundle)
            {
                userExtras.putAll(((Bundle) extras).getBundle(EXTRA_JOB_BUNDLE));
            }
        }

        // The timestamp and trigger type are copied only when putJobExtras wrote them, which needs
        // both a positive latency and a positive max delay.
        if (extras.containsKey("com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP"))
        {
            userExtras.putLong("com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP",
                    extras.getLong("com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP"));
        }

        if (extras.containsKey("com.nornera.android.core.schedulers.EXTRA_TRIGGER_TYPE"))
        {
            userExtras.putString("com.nornera.android.core.schedulers.EXTRA_TRIGGER_TYPE",
                    extras.getString("com.nornera.android.core.schedulers.EXTRA_TRIGGER_TYPE"));
        }

        final Intent jobIntent = new Intent();
        jobIntent.setAction(jobAction);
        jobIntent.putExtras(userExtras);

        return jobIntent;
    }


    /**
     * Uses the config's own job id and service, and sets a zero deadline so the job is eligible to
     * run at once; interval, latency, backoff, network and charging settings are not applied.
     */
    public static JobInfo buildImmediateJobInfo(Context context, TriggeredJob triggeredJob)
    {
        final JobConfig config = triggeredJob.getInfo();

        final ComponentName serviceComponent = new ComponentName(context, config.getJobService());

        final JobInfo.Builder builder = new JobInfo.Builder(config.getJobId(), serviceComponent);

        final Extras extras = config.getExtras();

        // Persisted configs get persistable extras here too, but setPersisted is not called on
        // this builder.
        if (config.isPersisted())
        {
            final PersistableBundle extraBundle = new PersistableBundle();

            putJobExtras(extraBundle, triggeredJob);

            if (extras != null)
            {
                extraBundle.putPersistableBundle(EXTRA_JOB_BUNDLE, BundleUtils.toPersistableBundle(extras));
            }

            builder.setExtras(extraBundle);
        }
        else
        {
            final Bundle extraBundle = new Bundle();

            putJobExtras(extraBundle, triggeredJob);

            if (extras != null)
            {
                extraBundle.putBundle(EXTRA_JOB_BUNDLE, BundleUtils.toBundle(extras));
            }

            builder.setTransientExtras(extraBundle);
        }

        return builder.setOverrideDeadline(0).build();
    }
    
    /**
     * Writes the action and description that toIntent reads back, plus the trigger markers when
     * both delays are set. For example, latency 1000 with max delay 0 writes neither marker.
     */
    private static void putJobExtras(BaseBundle extraBundle,
                                     TriggeredJob triggeredJob)
    {
        JobConfig jobConfig = triggeredJob.getInfo();
        extraBundle.putString(EXTRA_JOB_ACTION, jobConfig.getAction());

        extraBundle.putString(EXTRA_JOB_DESCRIPTION, jobConfig.getDescription());
        if(jobConfig.getLatency() > 0 && jobConfig.getMaxDelay() > 0)
        {
            extraBundle.putLong("com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP", triggeredJob.getTriggerTime());
            extraBundle.putString("com.nornera.android.core.schedulers.EXTRA_TRIGGER_TYPE", "job_scheduler");
        }
    }

    // Policy code 1 is exponential backoff; anything else is linear.
    static int mapBackoffPolicy(int policy)
    {
        switch (policy)
        {
            case 1:
                return JobInfo.BACKOFF_POLICY_EXPONENTIAL;
        }

        return JobInfo.BACKOFF_POLICY_LINEAR;
    }

    // Network type codes 1 to 3 map to the JobInfo network types of the same value.
    static int mapNetworkType(int networkType)
    {
        switch (networkType)
        {
            case 1:
                return JobInfo.NETWORK_TYPE_ANY;
            case 2:
                return JobInfo.NETWORK_TYPE_UNMETERED;
            case 3:
                return JobInfo.NETWORK_TYPE_NOT_ROAMING;
        }

        // Any other code, 0 included, places no network requirement on the job.
        return JobInfo.NETWORK_TYPE_NONE;
    }
}
