/*
 * Persists one scheduler's state in a PreferenceCache entry named REGISTRY_PREFIX plus the
 * registry id: the last update timestamp, retry count, failure flag and a JSON copy of the
 * settings. Each setter saves at once. Each getter returns a default when the key is missing. When
 * reading throws IllegalArgumentException, the getter also deletes the bad value, so later reads
 * get the default directly.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.PreferenceCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @suppress
 */
public class RequestRegistry
{

    //region Constants

    private static final String LAST_UPDATE_TS_KEY = "last_update_ts";
    private static final String RETRIES_KEY = "retries";
    private static final String LAST_UPDATE_FAILED_KEY = "last_update_failed";
    private static final String SETTINGS_KEY = "settings";

    /**
     * Part of the stored entry name; changing it leaves data saved under the old name unread.
     */
    private static final String REGISTRY_PREFIX = "com.nornera.android.common.core.scheduling.PeriodicRequestRegistry$";

    //endregion

    //region Properties

    private static final String LOG_TAG = Logger.getTag(RequestRegistry.class);
    /**
     * Read on every access, so assigning a new id switches all later reads and writes to another
     * entry.
     */
    public String registryId;
    //endregion

    //region Constructors

    public RequestRegistry(Context context, String id)
    {
        AppContext.setContext(context);
        this.registryId = id;
    }

    //endregion

    //region Private methods

    private PreferenceCache.PreferenceEntry getPreferences()
    {
        // Looked up afresh on each call rather than cached.
        return PreferenceCache.getInstance(AppContext.get()).getEntry(REGISTRY_PREFIX + registryId);
    }

    //endregion

    //region Public methods

    public long getLastUpdateTimestamp()
    {
        try
        {
            // 0 means no update has been recorded; PeriodicRequestScheduler tests for 0 to detect
            // a first run.
            return getPreferences().getLong(LAST_UPDATE_TS_KEY, 0);
        } catch (IllegalArgumentException e)
        {
            getPreferences().remove(LAST_UPDATE_TS_KEY).save();
            return 0;
        }
    }

    public int getRetries()
    {
        try
        {
            return getPreferences().getInt(RETRIES_KEY, 0);
        } catch (IllegalArgumentException e)
        {
            getPreferences().remove(RETRIES_KEY).save();
            return 0;
        }
    }

    public void resetRetries()
    {
        // Removing the key rather than writing 0 makes getRetries fall back to its default of 0.
        getPreferences().remove(RETRIES_KEY).save();
    }

    public boolean isLastUpdateFailed()
    {
        try
        {
            return getPreferences().getBoolean(LAST_UPDATE_FAILED_KEY, false);
        } catch (IllegalArgumentException e)
        {
            getPreferences().remove(LAST_UPDATE_FAILED_KEY).save();
            return false;
        }
    }

    /**
     * Returns null when no settings are stored or the stored text cannot be read; an unreadable
     * entry is deleted, so the next call returns null straight away.
     */
    public PeriodicRequestSettings getSettings()
    {
        PreferenceCache.PreferenceEntry preferences = getPreferences();
        if (preferences.contains(SETTINGS_KEY))
        {
            try
            {
                return new PeriodicRequestSettingsData(new JSONObject(preferences.getString(SETTINGS_KEY))).toSettings();
            } catch (JSONException | IllegalArgumentException e)
            {
                preferences.remove(SETTINGS_KEY).save();
            } catch (Exception e)
            {
                // The parser throws NetworkException without declaring it
                if (!(e instanceof NetworkException))
                {
                    // Anything other than a NetworkException propagates unchanged.
                    throw e;
                }
                preferences.remove(SETTINGS_KEY).save();
            }
        }
        return null;
    }

    public void setLastUpdateTimestamp(long timestamp)
    {
        getPreferences().putLong(LAST_UPDATE_TS_KEY, timestamp)
                .save();
    }

    public void setRetries(int retries)
    {
        getPreferences().putInt(RETRIES_KEY, retries)
                .save();
    }

    public void setLastUpdateFailed(boolean lastUpdateFailed)
    {
        getPreferences().putBoolean(LAST_UPDATE_FAILED_KEY, lastUpdateFailed)
                .save();
    }

    public void saveSettings(PeriodicRequestSettings settings)
    {
        // The settings are converted to their JSON-capable form before writing.
        PeriodicRequestSettingsData settingsData = new PeriodicRequestSettingsData(settings);
        PreferenceCache.PreferenceEntry preferences = getPreferences();
        try
        {
            preferences.putString(SETTINGS_KEY, settingsData.parseToJSON().toString()).save();
        } catch (NetworkException | IllegalArgumentException e)
        {
            // On failure the key is removed, so getSettings returns null and the scheduler treats
            // the settings as changed.
            preferences.remove(SETTINGS_KEY).save();
        }
    }

    //endregion
}
