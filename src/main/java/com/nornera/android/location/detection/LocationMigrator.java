/*
 * Runs the location module's one-off storage migrations up to version 2, with the reached version
 * kept in a SharedPrefsVersionStore. The version 1 tasks delete three databases and remove several
 * preference entries and keys. The version 2 task removes three keys from the visits storage
 * entry. All tasks are first registered on a MigrationManager as post-migration tasks, then
 * executed by the single run() call at the end.
 */
package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.core.private_.DatabaseCleaner;
import com.nornera.android.core.private_.Migration;
import com.nornera.android.core.private_.MigrationManager;
import com.nornera.android.core.private_.PreferenceCache;
import com.nornera.android.core.private_.SharedPrefsVersionStore;

import java.util.Arrays;
import java.util.List;

public class LocationMigrator
{

    /**
     * Names of the databases that the version 1 cleanup task deletes.
     */
    static final List<String> MIGRATION_DB_NAMES = Arrays.asList(
            "NorneRaLocationCriticalErrorLogs",
            "nornera_bxxuif",
            "NorneRaLocationAnalyticsLogs");

    public static void runMigrations(final Context context)
    {
        // The version store is keyed by this preference name; the 2 passed to MigrationManager
        // matches the highest version among the tasks registered below.
        final SharedPrefsVersionStore versionStore = new SharedPrefsVersionStore(
                context, "com.nornera.android.location.core.migration.LocationMigrationManager");
        final MigrationManager migrationManager = new MigrationManager(
                2, versionStore);

        /*
         * Version 1: delete databases and preference entries
         */
        migrationManager.addPostMigrationTask(
                new Migration(1, "Delete DBs", DatabaseCleaner.createDatabaseCleanupTask(
                        context,
                        LocationMigrator.MIGRATION_DB_NAMES)));

        // Removes two whole visits preference entries from the cache.
        migrationManager.addPostMigrationTask(
                new Migration(1, "Migrate VisitsDb and VisitsModeDb", new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final PreferenceCache preferenceCache = PreferenceCache.getInstance(
                                context);
                        preferenceCache.removeEntry("com.nornera.android.location.visits.preferences");
                        preferenceCache.removeEntry("com.nornera.android.location.visits.VisitsModeDb");
                    }
                }));

        // Drops one key from the standby bucket entry and saves it, then removes two geofencing
        // entries whole.
        migrationManager.addPostMigrationTask(new Migration(1, "Delete SharedPreferences entries", new Runnable()
        {
            @Override
            public void run()
            {
                final PreferenceCache preferenceCache = PreferenceCache.getInstance(context);
                PreferenceCache.getInstance(context)
                        .getEntry("com.nornera.android.location.usagestats.StandbyBucketRegistry")
                        .remove("last_standby_bucket")
                        .save();
                preferenceCache.removeEntry("com.nornera.android.location.geofencing.GeofencingConfig");
                preferenceCache.removeEntry("com.nornera.android.location.geofencing.GeofencingManager");
            }
        }));

        /*
         * Version 2: Remove visits entries
         */
        migrationManager.addPostMigrationTask(new Migration(2, "Remove old visits entries", new Runnable()
        {
            @Override
            public void run()
            {
                final PreferenceCache preferenceCache = PreferenceCache.getInstance(context);
                preferenceCache.getEntry("com.nornera.android.location.visits.VisitsStorage")
                        .remove("last_visit_id")
                        .remove("environment_state")
                        .remove("last_visit_exit")
                        .save();
            }
        }));

        // Executes the registered tasks; until this call runs, nothing is deleted.
        migrationManager.run();
    }

}
