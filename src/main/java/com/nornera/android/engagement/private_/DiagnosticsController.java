/*
 * Polls a RegisterStatusProvider at a fixed period on a background pool. It logs a formatted table
 * of requirement statuses each time they differ from the previous poll, and stops polling once
 * every requirement other than code 7 is enabled. start and stop share the running flag: only the
 * first start schedules a task, and stop cancels it only while one is running. lastStatuses keeps
 * the previous poll for both the comparison and the rendering. Instances come only from
 * DiagnosticsBuilder, and the builder's context is stored in AppContext for later string lookups.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.engagement.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class DiagnosticsController implements DiagnosticsRunner
{
    /**
     * Poll period, 30 seconds = 30000 ms. It is read when start builds the task, so changing it
     * affects only later starts.
     */
    static long checkDelayMillis = TimeUnit.SECONDS.toMillis(30);
    private DiagnosticsTableFormatter tableFormatter;
    private RegisterStatusProvider requirementsProvider;
    private TaskRunner scheduledTask;
    AtomicBoolean running;
    /**
     * Starts empty. With the RequirementsChecker wired in EngageComponentsImpl, the first poll
     * returns seven entries, so it differs from this list and logs a table.
     */
    List<RegisterStatus> lastStatuses;

    /**
     * Runs on each scheduled tick. Any Throwable from the provider, the comparison or the
     * formatting is caught and logged as a warning, so it does not propagate out of the tick.
     */
    private void checkRequirements()
    {
        try
        {
            List<RegisterStatus> statuses = requirementsProvider.getStatuses();
            if (!lastStatuses.equals(statuses))
            {
                lastStatuses = statuses;
                logTable();
            }
            // Checked on every tick, not only after a change, so a first poll that is already
            // satisfied still stops the task.
            if (allSatisfied())
            {
                stop();
                DevLogger.i("All In Loco Engage requirements satisfied. Stopping diagnostics.");
            }
        }
        catch (Throwable e)
        {
            DevLogger.w("Failed to verify requirements", e);
        }
    }

    private void logTable()
    {
        String table = formatTable(lastStatuses);
        if (table != null)
        {
            DevLogger.i(table);
        }
    }

    /**
     * Returns true when every status except code 7 is enabled, and true for an empty list; once
     * one check fails, activated stays false. Example: (1,true),(7,false),(2,true) gives true,
     * while (1,true),(2,false) gives false.
     */
    private boolean allSatisfied()
    {
        boolean activated = true;
        for (RegisterStatus requirement : lastStatuses)
        {
            // requirement 7 (user set) does not keep the diagnostics running
            if (requirement.getCount() != 7
                    && (!activated || !requirement.isEnabled()))
            {
                activated = false;
            }
        }
        return activated;
    }

    /**
     * A stop before any start finds the flag false and never touches scheduledTask, which is still
     * null then. A second stop does nothing either.
     */
    public void stop()
    {
        if (running.compareAndSet(true, false))
        {
            scheduledTask.cancel();
        }
    }

    private DiagnosticsController(DiagnosticsBuilder builder)
    {
        AppContext.setContext(builder.context);
        tableFormatter = builder.tableFormatter;
        requirementsProvider = builder.requirementsProvider;
        running = new AtomicBoolean(false);
        lastStatuses = new ArrayList<>();

    }

    @Override
    public void start()
    {
        // Only the caller that flips the flag from false to true builds the task, so repeated
        // start calls do not stack periodic polls.
        if (running.compareAndSet(false, true))
        {
            scheduledTask = TaskRunner.builder()
                    .setExecutor(ThreadPools.getBackgroundPool())
                    .step(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            checkRequirements();
                        }
                    })
                    .setPeriod(checkDelayMillis)
                    .start();
        }
    }

    /**
     * Builds the rows from the given statuses, then renders them under the localized title. Both
     * steps rely on the context the constructor stored in AppContext.
     */
    private String formatTable(List<RegisterStatus> statuses)
    {
        String[][] rows = tableFormatter.buildTable(AppContext.get(),
                statuses);
        return TableRenderer.render(AppContext.get()
                .getResources().getString(R.string.ilm_diagnostic_table_title), rows);
    }

    /**
     * Collects the context, status provider and table formatter. build hands them unchecked to the
     * private constructor, and the controller reads all three, so each setter should be called
     * before build.
     */
    public static class DiagnosticsBuilder
    {
        private Context context;
        private RegisterStatusProvider requirementsProvider;
        private DiagnosticsTableFormatter tableFormatter;

        public DiagnosticsBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public DiagnosticsBuilder setRequirements(RegisterStatusProvider requirements)
        {
            this.requirementsProvider = requirements;
            return this;
        }

        public DiagnosticsBuilder setTableFormatter(DiagnosticsTableFormatter formatter)
        {
            this.tableFormatter = formatter;
            return this;
        }

        public DiagnosticsController build()
        {
            return new DiagnosticsController(this);
        }
    }

}
