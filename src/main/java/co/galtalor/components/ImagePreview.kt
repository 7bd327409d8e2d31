/*
 * A bordered image view that stretches its picture to fill its bounds. The first image can come
 * from the image layout attribute, and callers can later replace it with a bitmap or a drawable.
 */
package co.galtalor.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import co.galtalor.toolkit.R

class ImagePreview @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImagePreview, 0, 0)

        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // FIT_XY scales width and height separately, so the picture's aspect ratio is not kept.
        scaleType = ImageView.ScaleType.FIT_XY
        background = ContextCompat.getDrawable(context, R.drawable.image_preview_border)

        try {
            with(typedArray) {
                // If the attribute is not set, getDrawable returns null and the view starts with
                // no image.
                setImageDrawable(getDrawable(R.styleable.ImagePreview_image))
            }
        }
        finally {
            typedArray.recycle()
        }
    }

    fun setPreviewImage(bitmap: Bitmap){
        // Passing resources lets the drawable take the display density into account.
        setImageDrawable(BitmapDrawable(
            resources,
            bitmap
        ))
    }

    fun setPreviewImage(drawable: Drawable){
        setImageDrawable(drawable)
    }

}
