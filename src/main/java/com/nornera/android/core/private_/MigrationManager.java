/*
 * Runs versioned migration steps when the stored version is below the target version. run executes
 * the migrations synchronously on the calling thread. It then hands the post-migration tasks and
 * the write of the new version to a background task, so the stored version only advances after
 * both lists have run. Each list runs in the order tasks were added, not sorted by version.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class MigrationManager
{
    private static final String logTag = Logger.getTag(MigrationManager.class);

    private int version;
    private List<Migration> migrations;
    private List<Migration> postMigrationTasks;
    private VersionStore versionStore;

    public MigrationManager(int version, VersionStore versionStore)
    {
        this.version = version;
        this.versionStore = versionStore;
        this.migrations = new ArrayList<>();
        this.postMigrationTasks = new ArrayList<>();
    }

    public void addPostMigrationTask(Migration task)
    {
        postMigrationTasks.add(task);
    }

    public void addMigration(Migration task)
    {
        migrations.add(task);
    }

    public boolean needsMigration()
    {
        return version > versionStore.getVersion();
    }

    public void run()
    {
        if (needsMigration())
        {
            runMigrations(migrations);
            // post-migration tasks and the version update run on the background pool
            TaskRunner.builder().setExecutor(ThreadPools.getBackgroundPool()).step(new Runnable()
            {
                @Override
                public void run()
                {
                    runMigrations(postMigrationTasks);
                    versionStore.setVersion(version);
                }
            }).start();
        }
    }

    private void runMigrations(List<Migration> tasks)
    {
        for (Migration task : tasks)
        {
            // Only steps newer than the stored version run: with stored 2, target 4 and steps at
            // 1, 3 and 4, steps 3 and 4 run. Post-migration tasks see the same stored version,
            // because it is written after them.
            if (task.getVersion() > versionStore.getVersion())
            {
                try
                {
                    task.getRunnable().run();
                }
                catch (Throwable tr)
                {
                    // a failing task does not stop the others
                    Logger.logError(logTag, "Migration task failed", tr);
                }
            }
        }
    }
}
