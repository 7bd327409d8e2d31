/*
 * In-process cache that stores each value as a Gson-serialised CacheEntry in a single static map,
 * so every instance shares the same contents for the life of the process. Expired entries are
 * removed lazily, when get finds them.
 */
package app.session;

import com.google.gson.Gson;

import java.util.HashMap;

class MemoryCache implements Cache<String, String> {

    static final HashMap<String, String> store = new HashMap<>();

    @Override
    public void clear() {
        store.clear();
    }

    @Override
    public boolean contains(String key) {
        // Presence only: an expired entry still counts until a get removes it.
        return store.containsKey(key);
    }

    @Override
    public String get(String key) {
        String result = null;
        try {
            String storeDataStr = store.get(key);
            if (storeDataStr!=null) {
                Gson gson = new Gson();
                CacheEntry entry = gson.fromJson(storeDataStr, CacheEntry.class);
                // Entries written by put are never marked persistent, so for them an expired read
                // removes the key and returns null.
                if (entry.isExpired()) {
                    if (entry.isPersistentExpired()) {
                        result = entry.getValue();
                    } else {
                        store.remove(key);
                    }
                } else {
                    result = entry.getValue();
                }
            }
        } catch (Exception e) {
            // Parse or other errors are printed, and null is returned, as on a miss.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public CacheEntry getEntry(String key) {
        CacheEntry entry = null;
        try {
            String entryStr = store.get(key);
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
            // A duration of zero or less is stored as never expiring.
            CacheEntry entry = new CacheEntry(value, duration, false);
            Gson gson = new Gson();
            String entryStr = gson.toJson(entry);
            store.put(key, entryStr);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
