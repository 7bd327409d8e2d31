/*
 * Wraps a byte-array file cache whose entries are named after a given cache name, and logs instead
 * of throwing when reads or writes fail. Besides direct reads and writes, it supports a two-step
 * write: fill the file from getTempFile(key), then call commit(key) to move that temporary entry
 * onto key. The setters only forward limits and the directory to the store.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.CoreInfo;
import com.nornera.android.core.log.Logger;

import java.io.File;
import java.io.IOException;

public class DiskCache
{
    
    private static final String TAG = Logger.getTag(DiskCache.class);
    
    private final ByteArrayCacheStore store;
    
    private static final String TEMP_SUFFIX = ".temp";
    
    public DiskCache(Context context, String name)
    {
        this(context.getCacheDir(), name);
    }

    public DiskCache(File dir, String name)
    {
        // For the name "img" the prefix is <img name=" and the suffix is "><\img>. This
        // constructor leaves the store's 72-hour default age, while the maxAge variant sets the
        // age explicitly.
        store = new ByteArrayCacheStore(dir, "<" + name + " name=\"", "\"><\\" + name + ">");
    }

    public DiskCache(Context context, String name, long maxAge)
    {
        this(context.getCacheDir(), name, maxAge);
    }
    
    public DiskCache(File dir, String name, long maxAge)
    {
        store = new ByteArrayCacheStore(dir, "<" + name + " name=\"", "\"><\\" + name + ">", maxAge);
    }
    
    public boolean contains(String key)
    {
        return store.contains(key);
    }

    public File getFile(String key)
    {
        return store.getFile(key);
    }
    
    public File getTempFile(String key)
    {
        // The temp entry is an ordinary entry keyed key + ".temp", so the key "a" uses the file
        // for "a.temp".
        return getFile(key + TEMP_SUFFIX);
    }
    
    public boolean commit(String key)
    {
        // Returns the store's move result. Call it only after the temp file from getTempFile has
        // been fully written.
        return store.move(key + TEMP_SUFFIX, key);
    }
    
    public void setDirectory(File dir)
    {
        store.setDirectory(dir);
    }
    
    public void setMaxAge(long maxAge)
    {
        store.setMaxAge(maxAge);
    }
    
    public void setMaxEntries(int maxEntries)
    {
        store.setMaxEntries(maxEntries);
    }
    
    public long getSize()
    {
        return store.getSize();
    }

    public String readString(String key)
    {
        return store.readString(key);
    }

    public byte[] readBytes(String key)
    {
        byte[] content;
        try
        {
            content = store.readBytes(key);
        }
        catch (IOException e)
        {
            if (CoreInfo.isLoggingEnabled())
            {
                Log.w(TAG, "Reading the key '" + key + "' from the cache has failed", e);

            }
            // A read failure reaches the caller as null rather than as an exception.
            content = null;
        }

        return content;
    }

    public void write(String key, byte[] value)
    {
        try
        {
            store.write(key, value);
        }
        catch (IOException e)
        {
            if (CoreInfo.isLoggingEnabled())
            {
                Log.w(TAG, "Writing the key '" + key + "' from the cache has failed", e);
            }
        }
    }

    public void remove(String key)
    {
        store.remove(key);
    }

    /**
     * Only this method synchronizes on the DiskCache instance; the other methods call the store
     * without locking here.
     */
    public synchronized void clear()
    {
        store.clear();
    }
    
}
