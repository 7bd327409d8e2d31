package com.nornera.android.core.private_;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 over the bytes fed to it.
 */
public class HashDigest
{
    private final MessageDigest digest;

    public HashDigest()
    {
        try
        {
            digest = MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] input)
    {
        digest.update(input);
    }

    public byte[] digest()
    {
        return digest.digest();
    }
}
