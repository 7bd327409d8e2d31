/*
 * Styles one row of a quality checklist, made of a title, an icon and an optional chevron, for one
 * of four states. setState sends each state to its own setup method, which fixes the resources for
 * that state and hands them to setup; null is styled like DISABLED. setup applies them in a fixed
 * order: icon image, icon tint, icon background, title color, chevron image, chevron tint. Only
 * SUCCESS swaps the icon for a check mark; the other states reuse the default icon loaded once in
 * the constructor.
 */
package co.galtalor.sdk.presentation.document.camera.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import co.galtalor.toolkit.R

class QualityCheckStep(
    private val titleView: TextView,
    private val iconView: ImageView,
    @DrawableRes defaultIconRes: Int,
    private val chevronView: ImageView?
) {
    enum class StepState { DISABLED, ENABLED, READY, SUCCESS }

    /**
     * Loaded once from the title's context and reused by DISABLED, ENABLED and READY; each of
     * those states re-tints it, so a color left from an earlier state is overwritten.
     */
    private val defaultIcon: Drawable? = AppCompatResources.getDrawable(titleView.context, defaultIconRes)

    private fun getColor(context: Context, @ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(context, colorRes)
    }

    private fun getDrawable(context: Context, @DrawableRes drawableRes: Int): Drawable? {
        return AppCompatResources.getDrawable(context, drawableRes)
    }

    /**
     * The image must be set before tintIcon, and the chevron drawable before setChevronState. Both
     * tint whatever drawable the view holds at that moment, so if the order were swapped the tint
     * would land on the previous drawable.
     */
    private fun setup(
        drawable: Drawable?,
        @ColorRes iconColor: Int,
        @DrawableRes background: Int,
        @ColorRes titleColor: Int,
        @DrawableRes chevronDrawable: Int,
        chevronState: StepState
    ) {
        setIconImage(drawable)
        tintIcon(getColor(titleView.context, iconColor))

        setIconBackground(getDrawable(titleView.context, background))

        setTitleColor(getColor(titleView.context, titleColor))

        setChevronDrawable(getDrawable(titleView.context, chevronDrawable))
        setChevronState(chevronState)
    }

    private fun setupDisabled() {
        setup(
            drawable = defaultIcon,
            iconColor = R.color.galtalor_color_disabled,
            background = R.drawable.galtalor_bg_step_disabled,
            titleColor = R.color.galtalor_color_disabled,
            chevronDrawable = R.drawable.galtalor_ic_chevron,
            chevronState = StepState.DISABLED
        )
    }

    private fun setupEnabled() {
        setup(
            drawable = defaultIcon,
            iconColor = R.color.galtalor_color_text,
            background = R.drawable.galtalor_bg_step_enabled,
            titleColor = R.color.galtalor_color_text,
            chevronDrawable = R.drawable.galtalor_ic_chevron,
            chevronState = StepState.ENABLED
        )
    }

    private fun setupReady() {
        setup(
            drawable = defaultIcon,
            iconColor = R.color.galtalor_color_ready,
            background = R.drawable.galtalor_bg_step_ready,
            titleColor = R.color.galtalor_color_ready,
            chevronDrawable = R.drawable.galtalor_ic_chevron,
            chevronState = StepState.READY
        )
    }

    private fun setupSuccess() {
        setup(
            drawable = getDrawable(titleView.context, R.drawable.galtalor_ic_check),
            iconColor = R.color.galtalor_color_success,
            background = R.drawable.galtalor_bg_step_success,
            titleColor = R.color.galtalor_color_success,
            chevronDrawable = R.drawable.galtalor_ic_chevron,
            chevronState = StepState.SUCCESS
        )
    }

    private fun setChevronDrawable(drawable: Drawable?) {
        chevronView?.setImageDrawable(drawable)
    }

    /**
     * Tints the chevron per state; ENABLED uses a chevron color distinct from the text color the
     * title gets. Does nothing for a step built without a chevron.
     */
    private fun setChevronState(state: StepState) {
        chevronView?.let { view ->
            when (state) {
                StepState.ENABLED -> tintDrawable(view.drawable, getColor(titleView.context, R.color.galtalor_color_chevron))
                StepState.READY -> tintDrawable(view.drawable, getColor(titleView.context, R.color.galtalor_color_ready))
                StepState.SUCCESS -> tintDrawable(view.drawable, getColor(titleView.context, R.color.galtalor_color_success))
                StepState.DISABLED -> tintDrawable(view.drawable, getColor(titleView.context, R.color.galtalor_color_disabled))
            }
        }
    }

    private fun setIconBackground(drawable: Drawable?) {
        iconView.background = drawable
    }

    private fun tintIcon(@ColorInt color: Int) {
        tintDrawable(iconView.drawable, color)
    }

    private fun setIconImage(drawable: Drawable?) {
        iconView.setImageDrawable(drawable)
    }

    private fun setTitleColor(@ColorInt color: Int) {
        titleView.setTextColor(color)
    }

    /**
     * mutate() gives this drawable its own state, so the tint does not spread to other drawables
     * loaded from the same resource. SRC_ATOP paints the color only where the drawable already has
     * pixels, keeping its shape and transparency. A null drawable is skipped.
     */
    private fun tintDrawable(drawable: Drawable?, @ColorInt color: Int) {
        drawable?.let {
            val mutated = it.mutate()
            DrawableCompat.setTintMode(mutated, PorterDuff.Mode.SRC_ATOP)
            DrawableCompat.setTint(mutated, color)
        }
    }

    /** @param state the state to apply */
    fun setState(state: StepState?) {
        // null falls into the DISABLED branch, so a missing state renders the step with the
        // disabled resources.
        when (state) {
            StepState.ENABLED -> setupEnabled()
            StepState.READY -> setupReady()
            StepState.SUCCESS -> setupSuccess()
            StepState.DISABLED, null -> setupDisabled()
        }
    }
}
