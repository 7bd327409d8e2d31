/*
 * A compound card that shows one side of a document as an icon, title, subtitle, indicator strip
 * and picture, and restyles them for three states. Construction inflates the layout, binds the
 * children, then fills the icon and text from the sideIcon, sideTitle and sideSubtitle styled
 * attributes. Callers then use setState to pick one styling routine, or showPicture to swap the
 * placeholder for a captured bitmap. The icon loaded at construction is kept in a field so the
 * enabled state can put it back after other states. The outline provider is rebuilt with the new
 * size whenever the view is resized.
 */
package co.galtalor.sdk.presentation.flow.views

import android.annotation.TargetApi
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.core.image.ImageProcessor
import co.galtalor.toolkit.R

class DocumentSideOptionView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?
) : ConstraintLayout(context, attributeSet, 0) {

    /**
     * Through setState, COMPLETE shows a stock "complete" image. Through showPicture, it shows the
     * caller's bitmap instead.
     */
    enum class OptionState {
        ENABLED, DISABLED, COMPLETE
    }

    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var iconView: ImageView? = null
    private var pictureView: ImageView? = null
    private var backgroundView: View? = null
    /**
     * The icon from the sideIcon attribute. Only applyEnabledState assigns it back to iconView.
     * The other states tint whatever drawable the icon view already holds.
     */
    private var iconDrawable: Drawable? = null
    private var containerLayout: ConstraintLayout? = null

    /**
     * bindViews must run first, because the attribute loaders write into the bound children.
     * Without it, their null-safe calls would do nothing.
     */
    init {
        bindViews()

        val attributes = context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.DocumentSideOptionView,
            0,
            0
        )

        try {
            loadIconFromAttributes(attributes, context)
            setupText(attributes)
        } finally {
            // Recycling in finally returns the TypedArray even if loading the icon or text throws.
            attributes.recycle()
        }
    }

    /**
     * Width and height are fixed when the provider is built, so onSizeChanged creates a new one
     * for each size. The corner radius is read from resources on every getOutline call.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class RoundRectOutlineProvider(
        private val width: Int,
        private val height: Int
    ) : ViewOutlineProvider() {

        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(
                0, 0, width, height,
                view.resources.getDimension(R.dimen.document_side_option_corner_radius)
            )
        }
    }

    /**
     * Only COMPLETE has an effect. For example, showPicture(ENABLED, bitmap) returns without
     * changing anything.
     */
    fun showPicture(state: OptionState, picture: Bitmap) {
        if (state != OptionState.COMPLETE) return
        setupCompleteLayout(picture)
    }

    /**
     * A null state leaves the current styling untouched.
     */
    fun setState(state: OptionState?) = when (state) {
        OptionState.ENABLED -> applyEnabledState()
        OptionState.DISABLED -> applyDisabledState()
        OptionState.COMPLETE -> applyCompleteState()
        null -> {
            // Non-op
        }
    }

    private fun bindViews() {
        // The layout is inflated into this view, so the findViewById calls below search its own
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_document_side_option, this)
        titleView = findViewById(R.id.document_side_option_title)
        subtitleView = findViewById(R.id.document_side_option_subtitle)
        iconView = findViewById(R.id.document_side_option_icon)
        backgroundView = findViewById(R.id.document_side_option_indicator)
        pictureView = findViewById(R.id.document_side_option_picture)
        containerLayout = findViewById(R.id.document_side_option_container)
    }

    private fun loadIconFromAttributes(attributes: TypedArray, context: Context) {
        // getResourceId returns -1 when the attribute is absent from the XML.
        val res = attributes.getResourceId(R.styleable.DocumentSideOptionView_sideIcon, -1)
        iconDrawable = AppCompatResources.getDrawable(context, res)
        iconView?.setImageDrawable(iconDrawable)
    }

    private fun setupText(attributes: TypedArray) {
        titleView?.setText(attributes.getResourceId(R.styleable.DocumentSideOptionView_sideTitle, -1))
        subtitleView?.setText(attributes.getResourceId(R.styleable.DocumentSideOptionView_sideSubtitle, -1))
    }

    /**
     * This is the only state that restores the original icon and sets every alpha back to 1.0. It
     * rebuilds contentDescription as title, ". ", subtitle.
     */
    private fun applyEnabledState() {
        isEnabled = true
        containerLayout?.background = ContextCompat.getDrawable(context, R.drawable.bg_document_side_option_enabled)
        pictureView?.setImageResource(R.drawable.img_document_side_placeholder)

        val color = R.color.document_side_enabled
        // The !! requires the layout to contain the icon view, or this throws.
        DrawableCompat.setTint(iconView!!.drawable, resources.getColor(color))
        iconView?.setImageDrawable(iconDrawable)
        iconView?.alpha = 1.0f

        backgroundView?.setBackgroundColor(ContextCompat.getColor(context, color))

        titleView?.setTextColor(resources.getColor(color))
        titleView?.alpha = 1.0f

        subtitleView?.alpha = 1.0f

        contentDescription = "${titleView?.text}. ${subtitleView?.text}"
    }

    /**
     * The icon keeps the enabled tint but fades to 0.4, and only the indicator takes the disabled
     * colour. The title's text colour is not touched, so it keeps whatever the previous state set.
     * The accessibility text is prefixed with the disabled string.
     */
    private fun applyDisabledState() {
        isEnabled = false
        containerLayout?.background = ContextCompat.getDrawable(context, R.drawable.bg_document_side_option_disabled)
        pictureView?.setImageResource(R.drawable.img_document_side_placeholder)

        DrawableCompat.setTint(iconView!!.drawable, resources.getColor(R.color.document_side_enabled))
        iconView?.alpha = 0.4f

        backgroundView?.setBackgroundColor(ContextCompat.getColor(context, R.color.document_side_disabled))

        titleView?.alpha = 0.4f
        subtitleView?.alpha = 0.4f

        contentDescription = "${context.getString(R.string.document_side_option_disabled)}${titleView?.text}. ${subtitleView?.text}"
    }

    /**
     * isEnabled is not changed here, so the view stays enabled or disabled as the previous state
     * left it.
     */
    private fun applyCompleteState() {
        containerLayout?.background = ContextCompat.getDrawable(context, R.drawable.bg_document_side_option_complete)
        pictureView?.setImageResource(R.drawable.img_document_side_complete)

        val color = R.color.document_side_complete
        DrawableCompat.setTint(iconView!!.drawable, resources.getColor(color))
        iconView?.alpha = 1.0f

        backgroundView?.setBackgroundColor(ContextCompat.getColor(context, color))

        titleView?.setTextColor(resources.getColor(color))
        titleView?.alpha = 1.0f

        subtitleView?.alpha = 0.4f

        contentDescription = "${context.getString(R.string.document_side_option_complete)}${titleView?.text}.${subtitleView?.text}"
    }

    private fun setupCompleteLayout(picture: Bitmap) {
        containerLayout?.background = ContextCompat.getDrawable(context, R.drawable.bg_document_side_option_complete)

        // The rounded copy is what gets displayed, either unscaled or scaled below.
        val processed = ImageProcessor.roundCorners(picture, 0.04f, 2)

        // Scale the picture to the view once the view has been measured
        if (pictureView?.width == 0 || pictureView?.height == 0) {
            // The view is not measured yet, so the bitmap is shown at its own size.
            pictureView?.setImageBitmap(processed)
            pictureView?.alpha = 1.0f
        } else {
            // Scaling uses the view's exact pixel size with filtering off.
            pictureView!!.setImageBitmap(
                Bitmap.createScaledBitmap(processed, pictureView!!.width, pictureView!!.height, false)
            )
            pictureView?.alpha = 1.0f
        }

        val color = R.color.document_side_complete
        DrawableCompat.setTint(iconView!!.drawable, resources.getColor(color))
        // Alpha 0 hides the icon so the captured picture stands in for it.
        iconView?.alpha = 0.0f

        backgroundView?.setBackgroundColor(ContextCompat.getColor(context, color))

        titleView?.alpha = 1.0f
        titleView?.setTextColor(resources.getColor(color))
        subtitleView?.alpha = 0.4f
        contentDescription = "${context.getString(R.string.document_side_option_complete)}${titleView?.text}. ${subtitleView?.text}"
    }

    /**
     * Outlines exist only from API 21, so older devices skip this.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outlineProvider = RoundRectOutlineProvider(w, h)
        }
    }
}
