/*
 * Keeps each cache entry's value as raw bytes: it writes the array unchanged and reads the whole
 * stream back. I/O failures are not rethrown. They are logged only when logging is enabled, and a
 * failed read yields null.
 */
package com.nornera.android.core.private_;

import android.util.Log;

import com.nornera.android.core.CoreInfo;
import com.nornera.android.core.util.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cache store that keeps raw byte arrays as the file contents of its entries
 */
class ByteArrayCacheStore extends FileCacheStore<String, byte[]>
{

    ByteArrayCacheStore(File dir, String entryPrefix, String entrySuffix)
    {
        // The default maximum age is 72 hours in milliseconds: 72 * 60 * 60 * 1000 = 259,200,000.
        this(dir, entryPrefix, entrySuffix, 72 * 60 * 60 * 1000);
    }

    ByteArrayCacheStore(File dir, String entryPrefix, String entrySuffix, long maxAge)
    {
        super(dir, entryPrefix, entrySuffix, maxAge);
    }

    @Override
    protected void writeValue(String key, byte[] rawData, OutputStream stream)
    {
        try {
            stream.write(rawData);
        } catch (IOException e) {
            // The exception is swallowed here, so the caller gets no signal that the write failed.
            if (CoreInfo.isLoggingEnabled()) {
                Log.w(TAG, "Writing the key '" + key + "' to the cache has failed", e);
            }
        }
    }

    @Override
    protected byte[] readValue(String key, InputStream stream)
    {
        byte[] rawData;
        try {
            rawData = StreamUtils.readAll(stream);
        } catch (IOException e) {
            if (CoreInfo.isLoggingEnabled()) {
                Log.w(TAG, "Reading the key '" + key + "' from the cache has failed", e);
            }
            return null;
        }
        return rawData;
    }

}
