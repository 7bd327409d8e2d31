/*
 * Builds the core component set from a Context through CoreComponentsBuilder, whose build checks
 * that a context was set before construction. The constructor creates each component once and
 * keeps it for the object's lifetime. The getters return those same instances.
 */
package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.schedulers.alarm.AlarmScheduler;
import com.nornera.android.core.schedulers.jobscheduler.JobSchedulerManager;
import com.nornera.android.core.util.Clock;
import com.nornera.android.core.util.ClockImpl;
import com.nornera.android.core.util.Validator;

public class CoreComponentsImpl implements CoreComponents
{

    private final TaskScheduler scheduler;
    private final Clock clock;
    private final PackageInfoProvider packageInfoProvider;

    @Override
    public TaskScheduler getScheduler()
    {
        return scheduler;
    }

    @Override
    public Clock getClock()
    {
        return clock;
    }

    @Override
    public PackageInfoProvider getPackageInfoProvider()
    {
        return packageInfoProvider;
    }

    private CoreComponentsImpl(CoreComponentsBuilder builder)
    {
        // Stays null below Android 8.0 (API 26), so there CompositeTaskScheduler is given null for
        // the job scheduler alongside the alarm scheduler.
        JobSchedulerManager jobScheduler = null;

        if (Validator.isAboveOrEqualsAndroid26())
        {
            jobScheduler = JobSchedulerManager.getInstance(builder.context);
        }

        this.scheduler = new CompositeTaskScheduler(builder.context,
                jobScheduler,
                AlarmScheduler.getInstance(builder.context));

        clock = new ClockImpl(builder.context);

        packageInfoProvider = new PackageInfoProviderImpl(builder.context);
    }

    public static class CoreComponentsBuilder
    {
        Context context;

        public CoreComponentsBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public CoreComponentsImpl build()
        {
            // Checks that the context is set before the constructor passes it to every component.
            Validator.notNull(this.context, "Context");

            return new CoreComponentsImpl(this);
        }
    }
}
