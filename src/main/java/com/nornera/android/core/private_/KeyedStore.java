/*
 * Persists a single string key through PersistentModel under the name a subclass returns from
 * getUniqueName, converting to and from JSON with AppIdJson. One constructor stores a given key
 * and saves it at once; the other loads the previously stored key instead. KeyedStoreFactory
 * supplies the subclass as an anonymous one bound to the given unique id.
 */
package com.nornera.android.core.private_;

import android.content.Context;

import org.json.JSONObject;

/**
 * Persists a string key to be reused across executions.
 */
public abstract class KeyedStore extends PersistentModel
{

    private static final long SERIAL_VERSION = 7471505250361787152L;

    private static final int VERSION = 0;

    String key;

    public KeyedStore(Context context, String key)
    {
        super(VERSION);
        // The key is assigned before save so that the saved data contains it.
        this.key = key;
        save(context);
    }

    public KeyedStore(Context context)
    {
        super(VERSION);
        // Loads the key saved earlier under the same unique name.
        restore(context);
    }

    public String getKey()
    {
        return key;
    }

    @Override
    protected void onUpgrade(int oldVersion, String oldJsonData)
    {
    }

    @Override
    protected void onDowngrade(int oldVersion, String oldJsonData)
    {
    }

    @Override
    public boolean clear(Context context)
    {
        return super.clear(context);
    }

    @Override
    public void parseFromJSON(JSONObject json) {
        AppIdJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException {
        return AppIdJson.toJson(this);
    }

    @Override
    public synchronized boolean restore(Context context)
    {
        return super.restore(context);
    }

    public void setKey(Context context, String key) {
        // A null key is ignored, leaving the stored value unchanged; any other value replaces the
        // key and is written at once.
        if (key != null) {
            this.key = key;
            save(context);
        }
    }

    public final static class KeyedStoreFactory
    {
        public static KeyedStore create(final Context context, final String uniqueId, final String key)
        {
            return new KeyedStore(context, key)
            {
                @Override
                public String getUniqueName()
                {
                    return uniqueId;
                }
            };
        }

        /**
         * Reads back a key saved earlier by the other factory method with the same uniqueId.
         */
        public static KeyedStore create(final Context context, final String uniqueId)
        {
            return new KeyedStore(context)
            {
                @Override
                public String getUniqueName()
                {
                    return uniqueId;
                }
            };
        }

    }
}
