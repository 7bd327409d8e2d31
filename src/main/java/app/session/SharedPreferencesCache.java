/*
 * Persistent cache backed by a SharedPreferences file. Each value is stored as a Gson-serialised
 * CacheEntry string, and expired entries are removed when get finds them. Writes and removals use
 * apply, so they return before the data reaches disk.
 */
package app.session;

import android.content.SharedPreferences;

import com.google.gson.Gson;

class SharedPreferencesCache implements Cache<String, String> {

    private SharedPreferences prefs;

    SharedPreferencesCache(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void clear() {
        prefs.edit().clear().apply();
    }

    @Override
    public boolean contains(String key) {
        // Checks only that the key exists, so an expired entry not yet read still counts.
        // cacheResponse skips its put while this stays true.
        return prefs.contains(key);
    }

    @Override
    public String get(String key) {
        String result = null;
        try {
            String storeDataStr = prefs.getString(key, null);
            if (storeDataStr!=null) {
                Gson gson = new Gson();
                CacheEntry entry = gson.fromJson(storeDataStr, CacheEntry.class);
                if (entry.isExpired()) {
                    if (entry.isPersistentExpired()) {
                        result = entry.getValue();
                    } else {
                        // Only non-persistent expired entries are removed, and put never marks an
                        // entry persistent.
                        prefs.edit().remove(key).apply();
                    }
                } else {
                    result = entry.getValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public CacheEntry getEntry(String key) {
        CacheEntry entry = null;
        try {
            String entryStr = prefs.getString(key, null);
            if (entryStr!=null) {
                Gson gson = new Gson();
                entry = gson.fromJson(entryStr, CacheEntry.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    @Override
    public boolean put(String key, String value, int duration) {
        boolean result = false;
        try {
            CacheEntry entry = new CacheEntry(value, duration, false);
            Gson gson = new Gson();
            String entryStr = gson.toJson(entry);
            // apply does not report write errors, so true means the edit was queued.
            prefs.edit().putString(key, entryStr).apply();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
