/*
 * Stores the last migration version as an int under a fixed key in a named preference entry from
 * PreferenceCache. The constructor sets the shared AppContext, which getPrefs reads on every call.
 */
package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;

public class SharedPrefsVersionStore implements VersionStore
{
    private static final String VERSION_KEY = "last_migration_version";

    private String prefsName;

    public SharedPrefsVersionStore(Context context, String prefsName)
    {
        AppContext.setContext(context);

        this.prefsName = prefsName;
    }

    private PreferenceCache.PreferenceEntry getPrefs()
    {
        try
        {
            // The lookup is repeated once on IllegalArgumentException; a second failure propagates
            // to the caller.
            return PreferenceCache.getInstance(AppContext.get())
                    .getEntry(prefsName);
        }
        catch (IllegalArgumentException e)
        {
            // retried once
            return PreferenceCache.getInstance(AppContext.get())
                    .getEntry(prefsName);
        }
    }

    @Override
    public int getVersion()
    {
        PreferenceCache.PreferenceEntry preferencesEntry = getPrefs();
        // A missing entry or key reads as 0, and setVersion skips the write when no entry exists.
        return preferencesEntry != null
                ? preferencesEntry.getInt(VERSION_KEY, 0)
                : 0;
    }

    @Override
    public void setVersion(int version)
    {
        PreferenceCache.PreferenceEntry preferencesEntry = getPrefs();
        if (preferencesEntry != null)
        {
            preferencesEntry.putInt(VERSION_KEY, version)
                    .save();
        }
    }
}
