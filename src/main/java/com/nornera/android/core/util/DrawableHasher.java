package com.nornera.android.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DrawableHasher
{
    private DrawableHasher()
    {
    }

    /**
     * SHA-1, as hexadecimal text, of the pixels of the drawable drawn into a size by size square.
     */
    public static String hash(Drawable drawable, int size)
    {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        bitmap.recycle();
        try
        {
            return HexUtils.toHexString(MessageDigest.getInstance("SHA-1").digest(pixels.array()));
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
    }
}
