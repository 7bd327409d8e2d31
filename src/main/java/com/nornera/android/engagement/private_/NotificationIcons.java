/*
 * Pairs a required notification icon with an optional larger image, both held in final fields.
 * Equality and hash are based on both bitmaps, and the nested builder enforces the icon.
 */
package com.nornera.android.engagement.private_;

import android.graphics.Bitmap;

import com.nornera.android.core.util.Validator;

public class NotificationIcons
{

    private final Bitmap icon;
    private final Bitmap image;

    public NotificationIcons(Bitmap icon, Bitmap image)
    {
        this.icon = icon;
        this.image = image;
    }

    public Bitmap getIcon()
    {
        return icon;
    }

    public Bitmap getImage()
    {
        return image;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        NotificationIcons that = (NotificationIcons) o;

        // The comparison is null-safe: two nulls count as equal, while a null and a non-null do
        // not.
        if (icon != null ? !icon.equals(that.icon) : that.icon != null)
        {
            return false;
        }
        return image != null ? image.equals(that.image) : that.image == null;

    }

    @Override
    public int hashCode()
    {
        // Combines the two hashes with a multiplier of 31, and a null field contributes 0. For
        // example, a null image gives 31 times the icon's hash.
        int result = icon != null ? icon.hashCode() : 0;
        result = 31 * result + (image != null ? image.hashCode() : 0);
        return result;
    }

    /**
     * A mutable builder whose setters return void, so calls on it cannot be chained.
     */
    public static class NotificationIconsBuilder
    {

        private Bitmap icon;
        private Bitmap image;

        public void setIcon(Bitmap icon)
        {
            this.icon = icon;
        }

        public void setImage(Bitmap image)
        {
            this.image = image;
        }

        public NotificationIcons build()
        {
            // Only the icon is checked; the image may remain null.
            Validator.notNull(icon, "Icon");
            return new NotificationIcons(icon, image);
        }
    }
}
