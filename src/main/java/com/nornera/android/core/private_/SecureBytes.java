package com.nornera.android.core.private_;

import java.util.Arrays;

/**
 * Key or counter bytes, handed out as copies so callers cannot change the original.
 */
public class SecureBytes
{
    private final byte[] bytes;

    public SecureBytes(byte[] bytes)
    {
        this.bytes = Arrays.copyOf(bytes, bytes.length);
    }

    public byte[] getBytes()
    {
        return Arrays.copyOf(bytes, bytes.length);
    }
}
