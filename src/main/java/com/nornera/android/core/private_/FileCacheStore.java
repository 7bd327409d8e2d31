package com.nornera.android.core.private_;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A cache of one file per key in a directory, each file named by the key between a prefix and a
 * suffix. Entries older than the maximum age count as absent and are deleted when found; beyond
 * the maximum number of entries the oldest are deleted. Subclasses write and read the values.
 */
abstract class FileCacheStore<K, V>
{
    protected static final String TAG = Logger.getTag(FileCacheStore.class);

    private File directory;
    private final String entryPrefix;
    private final String entrySuffix;
    private long maxAge;
    private int maxEntries = Integer.MAX_VALUE;

    FileCacheStore(File directory, String entryPrefix, String entrySuffix, long maxAge)
    {
        this.directory = directory;
        this.entryPrefix = entryPrefix;
        this.entrySuffix = entrySuffix;
        this.maxAge = maxAge;
    }

    protected abstract void writeValue(K key, V value, OutputStream stream);

    protected abstract V readValue(K key, InputStream stream);

    public File getFile(K key)
    {
        return new File(directory, entryPrefix + key + entrySuffix);
    }

    public boolean contains(K key)
    {
        File file = getFile(key);
        if (!file.exists())
        {
            return false;
        }
        if (System.currentTimeMillis() - file.lastModified() > maxAge)
        {
            file.delete();
            return false;
        }
        return true;
    }

    public boolean move(K from, K to)
    {
        File target = getFile(to);
        target.delete();
        return getFile(from).renameTo(target);
    }

    public void setDirectory(File directory)
    {
        this.directory = directory;
    }

    public void setMaxAge(long maxAge)
    {
        this.maxAge = maxAge;
    }

    public void setMaxEntries(int maxEntries)
    {
        this.maxEntries = maxEntries;
        trim();
    }

    /**
     * Total bytes of the entries.
     */
    public long getSize()
    {
        long size = 0;
        for (File file : listEntries())
        {
            size += file.length();
        }
        return size;
    }

    /**
     * The entry's content as UTF-8 text; null when absent or unreadable.
     */
    public String readString(K key)
    {
        if (!contains(key))
        {
            return null;
        }
        try
        {
            FileInputStream stream = new FileInputStream(getFile(key));
            try
            {
                return new String(StreamUtils.readAll(stream), "UTF-8");
            }
            finally
            {
                stream.close();
            }
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Null when absent.
     */
    public V readBytes(K key) throws IOException
    {
        if (!contains(key))
        {
            return null;
        }
        FileInputStream stream = new FileInputStream(getFile(key));
        try
        {
            return readValue(key, stream);
        }
        finally
        {
            stream.close();
        }
    }

    public void write(K key, V value) throws IOException
    {
        directory.mkdirs();
        FileOutputStream stream = new FileOutputStream(getFile(key));
        try
        {
            writeValue(key, value, stream);
        }
        finally
        {
            stream.close();
        }
        trim();
    }

    public void remove(K key)
    {
        getFile(key).delete();
    }

    public void clear()
    {
        for (File file : listEntries())
        {
            file.delete();
        }
    }

    private File[] listEntries()
    {
        File[] files = directory.listFiles();
        if (files == null)
        {
            return new File[0];
        }
        List<File> entries = new ArrayList<>();
        for (File file : files)
        {
            if (file.getName().startsWith(entryPrefix) && file.getName().endsWith(entrySuffix))
            {
                entries.add(file);
            }
        }
        return entries.toArray(new File[0]);
    }

    private void trim()
    {
        File[] files = listEntries();
        if (files.length <= maxEntries)
        {
            return;
        }
        Arrays.sort(files, new Comparator<File>()
        {
            @Override
            public int compare(File first, File second)
            {
                return Long.compare(first.lastModified(), second.lastModified());
            }
        });
        for (int i = 0; i < files.length - maxEntries; i++)
        {
            files[i].delete();
        }
    }
}
