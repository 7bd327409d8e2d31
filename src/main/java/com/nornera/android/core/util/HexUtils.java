package com.nornera.android.core.util;

/**
 * Lowercase hexadecimal text of bytes; null gives null.
 */
public final class HexUtils
{
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtils()
    {
    }

    public static String toHexString(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }
        char[] text = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++)
        {
            text[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0f];
            text[2 * i + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(text);
    }
}
