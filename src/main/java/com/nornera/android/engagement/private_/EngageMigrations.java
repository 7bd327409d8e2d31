/*
 * Brings stored engage data to version 1 in three steps. It moves the stored user from the device
 * registry preferences to the user registry preferences, removes obsolete keys from the device
 * registry preferences, and afterwards deletes three databases. A MigrationManager receives the
 * target version, a version store kept under its own preferences name, the two migrations and a
 * post-migration task. run then hands control to the manager, which decides which steps run based
 * on the stored version.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.private_.DatabaseCleaner;
import com.nornera.android.core.private_.MigrationManager;
import com.nornera.android.core.private_.Migration;
import com.nornera.android.core.private_.PreferenceCache;
import com.nornera.android.core.private_.SharedPrefsVersionStore;

import java.util.Arrays;
import java.util.List;

public class EngageMigrations
{
    /**
     * Names of the databases removed by the post-migration task.
     */
    final static List<String> databaseNames = Arrays.asList(
            "NorneRaEngageCriticalErrorLogs",
            "NorneRaEngageEventsLogs",
            "NorneRaEngageAnalyticsLogs"
    );

    /**
     * Looks up a preferences entry by name through the shared PreferenceCache instance.
     */
    private static PreferenceCache.PreferenceEntry getRegistry(
            Context context, String name)
    {
        return PreferenceCache.getInstance(context).getEntry(name);
    }

    public static void runMigrations(final Context context)
    {
        SharedPrefsVersionStore versionStore = new SharedPrefsVersionStore(context,
                "com.nornera.android.engagement.core.migration.EngageMigrationManager");
        // Target version 1; both migrations and the cleanup task are tagged with the same version.
        MigrationManager migrationManager = new MigrationManager(1, versionStore);
        migrationManager.addMigration(new Migration(1, "Migrate User ID", new Runnable()
        {
            @Override
            public void run()
            {
                PreferenceCache.PreferenceEntry deviceRegistry = getRegistry(context,
                        "com.nornera.android.engagement.core.data.local.DeviceRegistry");

                PreferenceCache.PreferenceEntry userRegistry = getRegistry(context,
                        "com.nornera.android.common.core.user.UserRegistry");

                String user = deviceRegistry.getString("user");
                // With no stored user there is nothing to move, and both entries stay untouched.
                if (user != null)
                {
                    // The user is saved in the new entry before it is removed from the old one. An
                    // interruption between the two saves then leaves the value in both places
                    // instead of in neither.
                    userRegistry.putString("user", user).save();
                    deviceRegistry.remove("user").save();
                }
            }
        }));

        migrationManager.addMigration(new Migration(1, "Delete Registry Keys", new Runnable()
        {
            @Override
            public void run()
            {
                PreferenceCache.PreferenceEntry deviceRegistry = getRegistry(context,
                        "com.nornera.android.engagement.core.data.local.DeviceRegistry");
                // All five keys are removed in one chained edit and written with a single save.
                deviceRegistry.remove("last_registered_device")
                        .remove("last_failed_request")
                        .remove("register_device_state")
                        .remove("opt_in_state")
                        .remove("user_opt_in_setting")
                        .save();
            }
        }));

        // Registered with addPostMigrationTask rather than addMigration, so the manager handles it
        // apart from the two data moves above.
        migrationManager.addPostMigrationTask(new Migration(1, "Delete DBs",
                DatabaseCleaner.createDatabaseCleanupTask(context, databaseNames)));
        migrationManager.run();
    }

}
