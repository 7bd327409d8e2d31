/*
 * Builds a Runnable that deletes each named app database that exists; nothing is deleted until the
 * caller runs it, on whatever thread the caller chooses.
 */
package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.log.Logger;

import java.util.List;

public class DatabaseCleaner
{
    private static final String logTag = Logger.getTag(DatabaseCleaner.class);

    public static Runnable createDatabaseCleanupTask(final Context context,
                                                     final List<String> databaseNames)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                for (String databaseName : databaseNames)
                {
                    // Checking the path first skips names with no file; names are handled in list
                    // order, and an empty list does nothing.
                    if (context.getDatabasePath(databaseName).exists())
                    {
                        context.deleteDatabase(databaseName);
                    }
                }
            }
        };
    }

}
