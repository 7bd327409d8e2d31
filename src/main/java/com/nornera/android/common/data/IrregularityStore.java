/*
 * Persists the last irregularity bitmask and its timestamp as two longs in a named PreferenceCache
 * entry. Readers return null when their key is absent. When a read throws
 * IllegalArgumentException, they remove that key, save, and return null, so a bad stored value is
 * cleared and later reads see it as missing. save writes both keys in one save and does nothing if
 * either value is null.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.private_.PreferenceCache;

public class IrregularityStore
{
    static final String BITMAP_DB_NAME = "com.nornera.android.common.core.security.IrregularityBitmapDb";

    public static final String KEY_BITMAP = "last_irregularity_bitmap";
    public static final String KEY_TIMESTAMP = "last_irregularity_timestamp";

    public IrregularityStore(Context context)
    {
        AppContext.setContext(context);
    }

    private PreferenceCache.PreferenceEntry getPreferences()
    {
        try
        {
            // A first IllegalArgumentException gets one identical retry; a second one propagates
            // to the caller.
            return PreferenceCache.getInstance(AppContext.get()).getEntry(
                    BITMAP_DB_NAME);
        }
        catch (IllegalArgumentException e)
        {
            return PreferenceCache.getInstance(AppContext.get()).getEntry(
                    BITMAP_DB_NAME);
        }
    }

    public Long getBitmap()
    {
        try
        {
            return getPreferences().contains(KEY_BITMAP)
                    ? getPreferences().getLong(KEY_BITMAP)
                    : null;
        }
        catch (IllegalArgumentException e)
        {
            getPreferences()
                    .remove(KEY_BITMAP)
                    .save();

            return null;
        }
    }

    public Long getTimestamp()
    {
        try
        {
            return getPreferences().contains(KEY_TIMESTAMP)
                    ? getPreferences().getLong(KEY_TIMESTAMP)
                    : null;
        }
        catch (IllegalArgumentException e)
        {
            getPreferences()
                    .remove(KEY_TIMESTAMP)
                    .save();

            return null;
        }
    }

    public void save(Long bitmap, Long timestamp)
    {
        // Writing both keys together keeps the timestamp matched to the bitmask it belongs to.
        if (bitmap != null && timestamp != null)
        {
            getPreferences()
                    .putLong(KEY_BITMAP, bitmap)
                    .putLong(KEY_TIMESTAMP, timestamp)
                    .save();
        }
    }


}
