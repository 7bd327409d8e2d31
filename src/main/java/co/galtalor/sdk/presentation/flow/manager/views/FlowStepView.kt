/*
 * Builds a compound step indicator by inflating an icon, a label and a spacer into a LinearLayout.
 * Styled attributes read once at construction set the icon, icon size, label and spacer
 * visibility. setState then switches among three looks by alpha, drawable and content description.
 * ENABLE and DISABLE show the attribute icon, while PASS swaps in a fixed passed drawable.
 */
package co.galtalor.sdk.presentation.flow.manager.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import co.galtalor.toolkit.Dimens
import co.galtalor.toolkit.Drawables
import co.galtalor.toolkit.Ids
import co.galtalor.toolkit.Layouts
import co.galtalor.toolkit.Strings
import co.galtalor.toolkit.Styleables

class FlowStepView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

  /**
   * Null when no icon attribute is given, in which case ENABLE and DISABLE show no image.
   */
  private var icon: Drawable? = null
  /**
   * Always the passed drawable; only the PASS state shows it.
   */
  private var iconResId: Int = 0

  init {
    LayoutInflater.from(context).inflate(Layouts.viewFlowStep, this)

    context.theme.obtainStyledAttributes(
      attrs, Styleables.flowStepView, 0, 0
    ).apply {
      // The TypedArray is recycled even if reading throws; all reads happen inside this block.
      try {
        readAttributes(this, context)
        setText(this)
        setUpSpacer(this)
      } finally {
        recycle()
      }
    }
  }

  enum class State { ENABLE, DISABLE, PASS }

  /**
   * The prefix on the description lets screen readers announce the step as disabled, matching the
   * dimmed look.
   */
  private fun applyDisabledState() {
    findViewById<AppCompatImageView>(Ids.stepIcon)?.run {
      setImageDrawable(icon)
      alpha = 0.4f
    }
    findViewById<TextView>(Ids.stepText)?.run {
      alpha = 0.4f
      contentDescription = context.getString(Strings.disabledStepPrefix) + text
    }
  }

  private fun applyEnabledState() {
    findViewById<AppCompatImageView>(Ids.stepIcon)?.run {
      setImageDrawable(icon)
      alpha = 1.0f
    }
    findViewById<TextView>(Ids.stepText)?.run {
      alpha = 1.0f
      contentDescription = text
    }
  }

  /**
   * Only the label dims here; the icon stays fully opaque so the passed mark stands out.
   */
  private fun applyPassState() {
    findViewById<AppCompatImageView>(Ids.stepIcon)?.run {
      setImageResource(iconResId)
      alpha = 1.0f
    }

    findViewById<TextView>(Ids.stepText)?.run {
      alpha = 0.4f
      contentDescription = context.getString(Strings.passedStepPrefix) + text
    }
  }

  private fun readAttributes(typedArray: TypedArray, context: Context) {
    iconResId = Drawables.stepPassed
    // A missing icon attribute leaves the icon empty.
    val iconAttrResId = typedArray.getResourceId(Styleables.flowStepViewIcon, -1)
    icon = if (iconAttrResId == -1) null else AppCompatResources.getDrawable(
      context, iconAttrResId
    )

    findViewById<AppCompatImageView>(Ids.stepIcon)?.run {
      setImageDrawable(icon)

      // Width and height fall back to the three-step icon size, in pixels, when the attributes are
      // absent.
      layoutParams?.width = typedArray.getDimensionPixelSize(
        Styleables.flowStepViewIconWidth, resources.getDimension(Dimens.threeStepsIconSize).toInt()
      )

      layoutParams?.height = typedArray.getDimensionPixelSize(
        Styleables.flowStepViewIconHeight, resources.getDimension(Dimens.threeStepsIconSize).toInt()
      )
    }
  }

  private fun setText(typedArray: TypedArray) {
    findViewById<TextView>(Ids.stepText)?.run {
      setText(typedArray.getResourceId(Styleables.flowStepViewText, Strings.defaultStepText))
    }
  }

  private fun setUpSpacer(typedArray: TypedArray) {
    // The spacer is shown unless the attribute sets it to false.
    val visibility = if (typedArray.getBoolean(Styleables.flowStepViewShowSpacer, true)) View.VISIBLE else View.GONE
    findViewById<ImageView>(Ids.stepSpacer)?.run {
      setVisibility(visibility)
    }
  }

  /**
   * Sets width and height to the same value, truncated to whole pixels; for example, 48.7f becomes
   * 48.
   */
  fun setIconSizeInSdp(size: Float) {
    findViewById<AppCompatImageView>(Ids.stepIcon)?.run {
      this.layoutParams?.width = size.toInt()
      this.layoutParams?.height = size.toInt()
      invalidate()
    }
  }

  /**
   * A null state is ignored and leaves the current look unchanged.
   */
  fun setState(state: State?) {
    when (state) {
      State.ENABLE -> applyEnabledState()
      State.DISABLE -> applyDisabledState()
      State.PASS -> applyPassState()
      null -> {}
    }
  }
}
