/*
 * A ConstraintLayout that inflates a document-option row into itself, fills its icon, title and
 * description once from XML attributes, and restyles those children whenever setState is called.
 * Every child lookup goes through findCachedView, which remembers findViewById results in a map
 * created on first use. The three state methods each set the background, checkbox image and alpha,
 * icon tint, divider colour and the title's spoken description. The init block applies no state
 * styling, so the row keeps the layout's own defaults until setState runs.
 */
package co.galtalor.sdk.presentation.flow.views

import android.annotation.TargetApi
import android.content.Context
import android.content.res.TypedArray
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

import co.galtalor.toolkit.R

class DocumentOptionView(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet, 0) {

    /**
     * Maps view ids to found children; it is never cleared, so a cached child keeps being returned
     * even if the hierarchy changes later.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Covers the view's full size with an 8-pixel corner radius; ViewOutlineProvider exists only
     * from API 21, hence the annotation and the version check where it is installed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class RoundRectOutline(
        private val width: Int,
        private val height: Int) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, width, height, 8f)
        }
    }

    /**
     * ENABLED and DISABLED share the background and checkbox image and differ only in alpha;
     * SELECTED swaps the background, checkbox and colours.
     */
    enum class OptionState {
        ENABLED,
        DISABLED,
        SELECTED
    }

    private var iconDrawable: Drawable? = null

    init {
        // Children must exist before attributes are applied, since applyIcon and setUpText look
        // them up by id.
        inflateLayout()

        val typedArray = context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.DocumentOptionView,
            0, 0)

        // Recycling in finally returns the TypedArray to its pool even when resolving an attribute
        // throws.
        try {
            applyIcon(typedArray, context)
            setUpText(typedArray)
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * Rebuilt on every size change because RoundRectOutline captures width and height when
     * created; a resize to 300x120 gives an outline from 0,0 to 300,120.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outlineProvider = RoundRectOutline(w, h)
        }
    }

    private fun inflateLayout() {
        LayoutInflater.from(context)
            .inflate(R.layout.view_document_option, this)
    }

    /**
     * AppCompatResources also loads vector drawables on older API levels; the ImageView then shows
     * this drawable, and the state methods tint it later.
     */
    private fun applyIcon(typedArray: TypedArray, context: Context) {
        iconDrawable =
            AppCompatResources.getDrawable(
                context,
                typedArray.getResourceId(R.styleable.DocumentOptionView_option_icon, -1)
            )

        (findCachedView(R.id.ivOptionDocIcon) as? ImageView)?.setImageDrawable(iconDrawable)
    }

    /**
     * Title and description come from string resource ids; the as? casts skip a child that is
     * missing or of another type.
     */
    private fun setUpText(typedArray: TypedArray) {
        (findCachedView(R.id.tvOptionTitle) as? TextView)?.setText(typedArray.getResourceId(R.styleable.DocumentOptionView_option_title, -1))
        (findCachedView(R.id.tvOptionDesc) as? TextView)?.setText(typedArray.getResourceId(R.styleable.DocumentOptionView_option_description, -1))
    }

    /**
     * A null state is ignored and leaves the current styling in place.
     */
    fun setState(state: OptionState?) {
        when (state) {
            OptionState.SELECTED -> applySelectedState()
            OptionState.DISABLED -> applyDisabledState()
            OptionState.ENABLED -> applyEnabledState()
            null -> {}
        }
    }

    /**
     * Default look: checkbox at 0.25 alpha, divider in c_e3e5e5, icon tinted c_0b2866, and icon
     * and texts at full opacity.
     */
    private fun applyEnabledState() {
        (findCachedView(R.id.searchContainer) as? ConstraintLayout)
            ?.background = ContextCompat.getDrawable(context, R.drawable.bg_search)

        (findCachedView(R.id.ivOptionSelectedIcon) as? ImageView)
            ?.setImageResource(R.drawable.ic_checkbox_default)
        (findCachedView(R.id.ivOptionSelectedIcon) as? ImageView)
            ?.alpha = 0.25f

        findCachedView(R.id.vOptionDividerBottom)
            ?.setBackgroundColor(ContextCompat.getColor(context, R.color.c_e3e5e5))
        // The tint acts on the drawable the ImageView currently shows, which is the one applyIcon
        // set.
        DrawableCompat.setTint(
            (findCachedView(R.id.ivOptionDocIcon) as ImageView?)!!.drawable,
            resources.getColor(R.color.c_0b2866))
        (findCachedView(R.id.ivOptionDocIcon) as? ImageView)?.alpha = 1f
        (findCachedView(R.id.tvOptionTitle) as? TextView)?.alpha = 1f
        (findCachedView(R.id.tvOptionDesc) as? TextView)?.alpha = 1f
        (findCachedView(R.id.tvOptionTitle) as? TextView)?.apply {
            // Each character followed by a space, so it is read out one by one
            val contentDescription = text?.map { "$it " }?.joinToString("")
            // The spaced text is stored on the view first so the next line can read it back
            // through this.contentDescription, because inside apply the local val hides the
            // property; a title "RG" becomes "R G " before the tts_text prefix is added.
            setContentDescription(contentDescription)
            setContentDescription("${context.getString(R.string.tts_text)}${this.contentDescription}")
        }
    }

    private fun applySelectedState() {
        (findCachedView(R.id.searchContainer) as? ConstraintLayout)
            ?.background = ContextCompat.getDrawable(context, R.drawable.bg_search_selected)

        (findCachedView(R.id.ivOptionSelectedIcon) as? ImageView)
            ?.setImageResource(R.drawable.ic_checkbox_activated)
        (findCachedView(R.id.ivOptionSelectedIcon) as? ImageView)?.alpha = 1f

        DrawableCompat.setTint(
            (findCachedView(R.id.ivOptionDocIcon) as ImageView?)!!.drawable,
            resources.getColor(R.color.c_ffffff))
        (findCachedView(R.id.ivOptionDocIcon) as? ImageView)?.alpha = 1f
        findCachedView(R.id.vOptionDividerBottom)
            ?.setBackgroundColor(ContextCompat.getColor(context, R.color.c_0b2866))
        (findCachedView(R.id.tvOptionTitle) as? TextView)?.setTextColor(resources.getColor(R.color.c_0b2866))
        (findCachedView(R.id.tvOptionTitle) as? TextView)?.alpha = 1f
        (findCachedView(R.id.tvOptionDesc) as? TextView)?.alpha = 1f
        (findCachedView(R.id.tvOptionTitle) as? TextView)?.apply {
            // Each character followed by a space, so it is read out one by one
            val contentDescription = text?.map { "$it " }?.joinToString("")
            setContentDescription(contentDescription)
            // Same spaced title as in the other states, but prefixed with tts_option_selected so
            // the selection is announced.
            setContentDescription("${context.getString(R.string.tts_option_selected)}${this.contentDescription}")
        }
    }

    /**
     * Same background, checkbox and divider as enabled, but the icon, title and description drop
     * to 0.4 alpha.
     */
    private fun applyDisabledState() {
        (findCachedView(R.id.searchContainer) as? ConstraintLayout)
            ?.background = ContextCompat.getDrawable(context, R.drawable.bg_search)

        (findCachedView(R.id.ivOptionSelectedIcon) as? ImageView)
            ?.setImageResource(R.drawable.ic_checkbox_default)

        (findCachedView(R.id.ivOptionSelectedIcon) as? ImageView)?.alpha = 0.25f

        DrawableCompat.setTint(
            (findCachedView(R.id.ivOptionDocIcon) as ImageView?)!!.drawable,
            resources.getColor(R.color.c_0b2866))
        (findCachedView(R.id.ivOptionDocIcon) as? ImageView)?.alpha = 0.4f
        findCachedView(R.id.vOptionDividerBottom)
            ?.setBackgroundColor(ContextCompat.getColor(context, R.color.c_e3e5e5))
        (findCachedView(R.id.tvOptionTitle) as? TextView)?.alpha = 0.4f
        (findCachedView(R.id.tvOptionDesc) as? TextView)?.alpha = 0.4f
        (findCachedView(R.id.tvOptionTitle) as? TextView)?.apply {
            // Each character followed by a space, so it is read out one by one
            val contentDescription = text?.map { "$it " }?.joinToString("")
            setContentDescription(contentDescription)
            setContentDescription("${context.getString(R.string.tts_text)}${this.contentDescription}")
        }
    }

    /**
     * Returns a child by id and calls findViewById only on a cache miss.
     */
    fun findCachedView(id: Int): View? {

        if (viewCache == null) {
            viewCache = HashMap()
        }

        var cachedView: View? = viewCache?.get(id)

        // A failed lookup stores null, and because get then returns null again, the next call for
        // that id searches anew.
        if (cachedView == null) {
            cachedView = findViewById(id)
            viewCache?.put(id, cachedView)
        }

        return cachedView
    }
}
