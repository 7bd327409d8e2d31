package com.nornera.android.core.private_;

/**
 * The bytes of a response, their size, and whether they came from the cache.
 */
public class ResponseBody
{
    private byte[] data;
    private long size;
    private boolean cached;

    public ResponseBody()
    {
    }

    public ResponseBody(byte[] data)
    {
        this(data, data != null ? data.length : 0, false);
    }

    public ResponseBody(byte[] data, long size, boolean cached)
    {
        this.data = data;
        this.size = size;
        this.cached = cached;
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public boolean isCached()
    {
        return cached;
    }
}
