/*
 * Extracts the Bitmap behind a Drawable when that Drawable is a BitmapDrawable.
 */
package com.nornera.android.engagement.private_;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils {

    /**
     * Returns null for a null drawable (instanceof is false for null), for any other Drawable
     * type, and for a BitmapDrawable that has no bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable drawableBitmap = (BitmapDrawable) drawable;
            if (drawableBitmap.getBitmap() != null) {
                return drawableBitmap.getBitmap();
            }
        }
        return null;
    }
}
