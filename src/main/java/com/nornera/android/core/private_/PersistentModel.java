package com.nornera.android.core.private_;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A model saved as JSON, optionally encrypted, under its unique name with the version that wrote
 * it. Data of another version goes to onUpgrade or onDowngrade instead of being parsed.
 */
public abstract class PersistentModel implements JsonModel, Serializable
{
    private static final long serialVersionUID = -6125389270327232386L;

    static final String ENTRY_PREFIX = "com.nornera.android.core.private_.PersistentModel.";
    static final String DATA_KEY = "data";
    static final String VERSION_KEY = "version";

    private final int version;
    private final boolean encrypted;

    protected PersistentModel(int version)
    {
        this(version, false);
    }

    protected PersistentModel(int version, boolean encrypted)
    {
        this.version = version;
        this.encrypted = encrypted;
    }

    public abstract String getUniqueName();

    protected abstract void onUpgrade(int oldVersion, String oldJsonData);

    protected abstract void onDowngrade(int oldVersion, String oldJsonData);

    private PreferenceCache.PreferenceEntry getEntry(Context context)
    {
        return PreferenceCache.getInstance(context).getEntry(ENTRY_PREFIX + getUniqueName());
    }

    public synchronized boolean save(Context context)
    {
        try
        {
            String data = parseToJSON().toString();
            getEntry(context).putString(DATA_KEY, encrypted ? StringCipher.encrypt(data) : data)
                    .putInt(VERSION_KEY, version)
                    .save();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * False when nothing is stored or it cannot be read.
     */
    public synchronized boolean restore(Context context)
    {
        PreferenceCache.PreferenceEntry entry = getEntry(context);
        String stored = entry.getString(DATA_KEY);
        if (stored == null)
        {
            return false;
        }
        try
        {
            String data = encrypted ? StringCipher.decrypt(stored) : stored;
            int storedVersion = entry.getInt(VERSION_KEY, version);
            if (storedVersion < version)
            {
                onUpgrade(storedVersion, data);
            }
            else if (storedVersion > version)
            {
                onDowngrade(storedVersion, data);
            }
            else
            {
                parseFromJSON(new JSONObject(data));
            }
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public synchronized boolean clear(Context context)
    {
        getEntry(context).discard();
        return true;
    }
}
