package com.nornera.android.core.private_;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's preference files, each opened once as an entry and kept for the life of the process.
 * Changes to an entry are written when it is saved. String values (queues too) are stored encrypted
 * with StringCipher; opening an entry rewrites the plain ones left by older versions.
 */
public class PreferenceCache
{
    /**
     * Every file of the SDK starts with this name.
     */
    static final String SDK_PREFIX = "com.nornera.android";

    private static volatile PreferenceCache instance;

    private final Context context;
    private final ConcurrentHashMap<String, PreferenceEntry> entries = new ConcurrentHashMap<>();

    private PreferenceCache(Context context)
    {
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext != null ? applicationContext : context;
    }

    public static PreferenceCache getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (PreferenceCache.class)
            {
                if (instance == null)
                {
                    instance = new PreferenceCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * A name holding a path separator throws IllegalArgumentException.
     */
    public PreferenceEntry getEntry(String name)
    {
        PreferenceEntry entry = entries.get(name);
        if (entry == null)
        {
            entry = new PreferenceEntry(context.getSharedPreferences(name, Context.MODE_PRIVATE));
            PreferenceEntry previous = entries.putIfAbsent(name, entry);
            if (previous != null)
            {
                entry = previous;
            }
        }
        return entry;
    }

    /**
     * Empties the file and drops it from the cache.
     */
    public void removeEntry(String name)
    {
        getEntry(name).discard();
        entries.remove(name);
    }

    /**
     * Opens every preference file of the SDK found on the device.
     */
    public void loadAll()
    {
        File directory = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        String[] files = directory.list();
        if (files != null)
        {
            for (String file : files)
            {
                if (file.startsWith(SDK_PREFIX) && file.endsWith(".xml"))
                {
                    getEntry(file.substring(0, file.length() - ".xml".length()));
                }
            }
        }
    }

    /**
     * Empties every entry opened so far.
     */
    public void clearAll()
    {
        for (PreferenceEntry entry : entries.values())
        {
            entry.discard();
        }
    }

    /**
     * One preference file. Getters read what was saved; put and remove calls are collected until
     * save.
     */
    public static class PreferenceEntry
    {
        private final SharedPreferences preferences;
        private SharedPreferences.Editor editor;

        PreferenceEntry(SharedPreferences preferences)
        {
            this.preferences = preferences;
            for (java.util.Map.Entry<String, ?> value : preferences.getAll().entrySet())
            {
                if (value.getValue() instanceof String && decrypt((String) value.getValue()) == null)
                {
                    putString(value.getKey(), (String) value.getValue());
                }
            }
            save();
        }

        private static String decrypt(String stored)
        {
            try
            {
                return StringCipher.decrypt(stored);
            }
            catch (Exception e)
            {
                return null;
            }
        }

        private synchronized SharedPreferences.Editor edit()
        {
            if (editor == null)
            {
                editor = preferences.edit();
            }
            return editor;
        }

        public boolean contains(String key)
        {
            return preferences.contains(key);
        }

        public String getString(String key)
        {
            return getString(key, null);
        }

        public String getString(String key, String defaultValue)
        {
            String stored = preferences.getString(key, null);
            String value = stored != null ? decrypt(stored) : null;
            return value != null ? value : defaultValue;
        }

        public boolean getBoolean(String key)
        {
            return preferences.getBoolean(key, false);
        }

        public boolean getBoolean(String key, boolean defaultValue)
        {
            return preferences.getBoolean(key, defaultValue);
        }

        public int getInt(String key)
        {
            return preferences.getInt(key, 0);
        }

        public int getInt(String key, int defaultValue)
        {
            return preferences.getInt(key, defaultValue);
        }

        public long getLong(String key)
        {
            return preferences.getLong(key, 0L);
        }

        public long getLong(String key, long defaultValue)
        {
            return preferences.getLong(key, defaultValue);
        }

        public float getFloat(String key, float defaultValue)
        {
            return preferences.getFloat(key, defaultValue);
        }

        public Set<String> getSet(String key, Set<String> defaultValue)
        {
            Set<String> value = preferences.getStringSet(key, null);
            return value != null ? new HashSet<>(value) : defaultValue;
        }

        /**
         * The queue is stored as a JSON array, head first.
         */
        public Queue<String> getQueue(String key, Queue<String> defaultValue)
        {
            String value = getString(key);
            if (value == null)
            {
                return defaultValue;
            }
            try
            {
                JSONArray array = new JSONArray(value);
                Queue<String> queue = new LinkedList<>();
                for (int i = 0; i < array.length(); i++)
                {
                    queue.add(array.getString(i));
                }
                return queue;
            }
            catch (JSONException e)
            {
                return defaultValue;
            }
        }

        public PreferenceEntry putString(String key, String value)
        {
            if (value == null)
            {
                return remove(key);
            }
            try
            {
                edit().putString(key, StringCipher.encrypt(value));
            }
            catch (java.security.GeneralSecurityException e)
            {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public PreferenceEntry putBoolean(String key, boolean value)
        {
            edit().putBoolean(key, value);
            return this;
        }

        public PreferenceEntry putInt(String key, int value)
        {
            edit().putInt(key, value);
            return this;
        }

        public PreferenceEntry putLong(String key, long value)
        {
            edit().putLong(key, value);
            return this;
        }

        public PreferenceEntry putFloat(String key, float value)
        {
            edit().putFloat(key, value);
            return this;
        }

        public PreferenceEntry putSet(String key, Set<String> value)
        {
            edit().putStringSet(key, value);
            return this;
        }

        public PreferenceEntry putQueue(String key, Queue<String> value)
        {
            return putString(key, new JSONArray(value).toString());
        }

        public PreferenceEntry remove(String key)
        {
            edit().remove(key);
            return this;
        }

        /**
         * Writes the collected changes.
         */
        public synchronized void save()
        {
            if (editor != null)
            {
                editor.commit();
                editor = null;
            }
        }

        /**
         * Empties the file at once, dropping unsaved changes too.
         */
        public synchronized void discard()
        {
            editor = null;
            preferences.edit().clear().commit();
        }
    }
}
