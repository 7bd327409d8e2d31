/*
 * Process-wide cache facade. init must run before any other method, because delegate stays null
 * until then. init builds a combined cache with memory in front and a named SharedPreferences file
 * behind it. Reads try memory first and copy persistent hits into memory with their remaining
 * lifetime. Writes go to memory and then, only if that succeeds, to the persistent store.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheManager implements Cache<String, String> {

    public enum CacheDuration {
        ONE_SECOND(1),
        ONE_MINUTE(60),
        /**
         * Each constant builds on an earlier one, so their order matters. ONE_HOUR = 60 × 60 =
         * 3600, ONE_DAY = 86400 and ONE_WEEK = 86400 × 7 = 604800.
         */
        ONE_HOUR(ONE_MINUTE.seconds*60),
        ONE_DAY(ONE_HOUR.seconds*24),
        ONE_WEEK(ONE_DAY.seconds*7),
        ONE_MONTH(ONE_DAY.seconds*30),
        ONE_YEAR(ONE_DAY.seconds*365);

        private final int seconds;

        CacheDuration(int i) {
            seconds = i;
        }

        public int getSeconds() {
            return seconds;
        }
    }

    private static final CacheManager instance = new CacheManager();

    private Context context = null;
    private Cache<String, String> delegate;
    private int mode = Context.MODE_PRIVATE;

    private CacheManager() {

    }

    public static CacheManager getInstance(){
        return instance;
    }

    public Cache<String, String> combine(final Cache<String, String> memory, final Cache<String, String> persistent) {
        return new Cache<String, String>() {
            @Override
            public void clear() {
                persistent.clear();
                memory.clear();
            }

            @Override
            public boolean contains(String key) {
                // Checks key presence only and ignores expiry, since neither store's contains
                // looks at the entry's expiry.
                boolean result = memory.contains(key);
                if (!result) {
                    result = persistent.contains(key);
                }
                return result;
            }

            @Override
            public String get(String key) {
                String result = memory.get(key);
                if (result==null) {
                    result = persistent.get(key);
                    if (result!=null) {
                        //copy from persistent to memory
                        CacheEntry entry = persistent.getEntry(key);
                        // The memory copy expires with the original: an entry with 120 seconds
                        // left gets 120 in memory. An entry with no expiry passes -1, which
                        // CacheEntry again treats as never expiring.
                        memory.put(key, result, entry.getRemainingSeconds());
                    }
                }
                return result;
            }

            @Override
            public CacheEntry getEntry(String key) {
                CacheEntry entry = memory.getEntry(key);
                if (entry==null) {
                    entry = persistent.getEntry(key);
                }
                return entry;
            }

            @Override
            public boolean put(String key, String value, int duration) {
                boolean result = false;
                // A null key or value is refused with false and nothing is stored.
                if (key!=null && value!=null) {
                    result = memory.put(key, value, duration);
                    if (result) {
                        result = persistent.put(key, value, duration);
                    }
                }
                return result;
            }
        };
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public boolean contains(String key) {
        return delegate.contains(key);
    }

    @Override
    public String get(String key) {
        return delegate.get(key);
    }

    @Override
    public CacheEntry getEntry(String key) {
        return delegate.getEntry(key);
    }

    @Override
    public boolean put(String key, String value, int duration) {
        return delegate.put(key, value, duration);
    }

    /**
     * Each call replaces the delegate with a new memory/preferences pair. Memory data still
     * carries over because MemoryCache keeps its map in a static field.
     */
    public CacheManager init(Context context) {
        this.context = context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("CelcoinCacheConfig", mode);
        final Cache<String,String> memoryCache = new MemoryCache();
        final Cache<String,String> persistentCache = new SharedPreferencesCache(sharedPreferences);
        delegate = combine(memoryCache, persistentCache);
        return this;
    }
}
