package com.nornera.android.core.private_;

import com.nornera.android.core.AppContext;

/**
 * How a request uses the disk cache. DEFAULT reads and writes it, REFRESH only writes it after
 * clearing the entry, DISABLED leaves it alone. The key is the request's address, set when the
 * request runs.
 */
public class CacheSpec
{
    public enum Mode
    {
        DEFAULT,
        REFRESH,
        DISABLED
    }

    static final String RESPONSES_CACHE = "responses";
    static final String IMAGES_CACHE = "images";

    private final Mode mode;
    private final String cacheName;
    private DiskCache cache;
    private String key;

    CacheSpec(Mode mode, String cacheName)
    {
        this.mode = mode;
        this.cacheName = cacheName;
    }

    public static CacheSpec defaultSpec()
    {
        return new CacheSpec(Mode.DISABLED, null);
    }

    public static CacheSpec forImages()
    {
        return new CacheSpec(Mode.DEFAULT, IMAGES_CACHE);
    }

    public Mode getMode()
    {
        return mode;
    }

    /**
     * Null when the spec names no cache.
     */
    public synchronized DiskCache getCache()
    {
        if (cache == null && cacheName != null)
        {
            cache = new DiskCache(AppContext.get(), cacheName);
        }
        return cache;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public boolean shouldClear()
    {
        return mode == Mode.REFRESH;
    }
}
