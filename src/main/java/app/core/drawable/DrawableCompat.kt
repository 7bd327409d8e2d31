/*
 * Loads a drawable resource as a non-null Drawable. Before Lollipop it tries the vector-compat
 * loader first and falls back to the platform lookup if that resource is not found.
 */
package app.core.drawable

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

fun Context.getCompatDrawable(@DrawableRes id: Int): Drawable {
    val drawable = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        try {
            VectorDrawableCompat.create(resources, id, theme)
        } catch (e: Resources.NotFoundException) {
            ContextCompat.getDrawable(this, id)
        }
    } else {
        ContextCompat.getDrawable(this, id)
    }
    // Throws NullPointerException if neither loader produced a drawable for the id.
    return drawable!!
}
