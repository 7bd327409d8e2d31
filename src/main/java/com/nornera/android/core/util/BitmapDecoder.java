package com.nornera.android.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDecoder
{
    private BitmapDecoder()
    {
    }

    /**
     * Decodes the image, scaled to width by height when both are positive; null when the bytes are
     * not an image.
     */
    public static Bitmap decode(byte[] data, BitmapFactory.Options options, int width, int height)
    {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap != null && width > 0 && height > 0)
        {
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }
}
