/*
 * Shows four quality-check steps in a fixed order (position, light, blur, brightness) and moves
 * them forward one at a time. currentCheck holds the step reached so far. Each setXActive returns
 * early when currentCheck is that step or a later one; otherwise it marks its step READY and the
 * next step ENABLED, so progress never moves back except through resetChecks. setAllReady and
 * setAllSuccess set every step at once and park currentCheck at BRIGHTNESS, which makes every
 * forward setter a no-op until resetChecks runs.
 */
package co.galtalor.sdk.presentation.document.camera.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import co.galtalor.toolkit.R

class QualityCheckView(context: Context, attrs: AttributeSet): LinearLayout(context, attrs) {
    enum class CheckType {
        POSITION, LIGHT, BLUR, BRIGHTNESS
    }

    /**
     * null is the start state, and setPositionActive runs only from it.
     */
    private var currentCheck: CheckType? = null
    private var positionStep: QualityCheckStep? = null
    private var lightStep: QualityCheckStep? = null
    private var blurStep: QualityCheckStep? = null
    private var brightnessStep: QualityCheckStep? = null

    init {
        initSteps()
    }

    /**
     * The layout must be inflated before the findViewById calls. The brightness step is built with
     * no chevron, so its chevron styling is skipped.
     */
    private fun initSteps() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.galtalor_quality_check_view, this)

        positionStep = QualityCheckStep(
            titleView = findViewById<AppCompatTextView>(R.id.galtalorPositionTitleStep),
            iconView = findViewById<AppCompatImageView>(R.id.galtalorPositionIconStep),
            defaultIconRes = R.drawable.galtalor_ic_position,
            chevronView = findViewById<AppCompatImageView>(R.id.galtalorPositionChevronStep)
        )

        lightStep = QualityCheckStep(
            titleView = findViewById<AppCompatTextView>(R.id.galtalorLightTitleStep),
            iconView = findViewById<AppCompatImageView>(R.id.galtalorLightIconStep),
            defaultIconRes = R.drawable.galtalor_ic_light,
            chevronView = findViewById<AppCompatImageView>(R.id.galtalorLightChevronStep)
        )

        blurStep = QualityCheckStep(
            titleView = findViewById<AppCompatTextView>(R.id.galtalorBlurTitleStep),
            iconView = findViewById<AppCompatImageView>(R.id.galtalorBlurIconStep),
            defaultIconRes = R.drawable.galtalor_ic_blur,
            chevronView = findViewById<AppCompatImageView>(R.id.galtalorBlurChevronStep)
        )

        brightnessStep = QualityCheckStep(
            titleView = findViewById<AppCompatTextView>(R.id.galtalorBrightnessTitleStep),
            iconView = findViewById<AppCompatImageView>(R.id.galtalorBrightnessIconStep),
            defaultIconRes = R.drawable.galtalor_ic_brightness,
            chevronView = null
        )

        // Leaves position ENABLED and the rest DISABLED, with no step reached.
        resetChecks()
    }

    /**
     * Blocked only by itself; as the last step, it has nothing further to enable.
     */
    fun setBrightnessActive() {
        if (currentCheck == CheckType.BRIGHTNESS) {
            return
        }

        currentCheck = CheckType.BRIGHTNESS

        brightnessStep?.setState(QualityCheckStep.StepState.READY)
    }

    /**
     * Runs from null or POSITION. From POSITION it sets light READY and blur ENABLED. From null
     * the position step stays ENABLED, not READY, because this method never touches it.
     */
    fun setLightActive() {
        if (currentCheck == CheckType.LIGHT ||
            currentCheck == CheckType.BRIGHTNESS ||
            currentCheck == CheckType.BLUR) {
            return
        }

        currentCheck = CheckType.LIGHT

        lightStep?.setState(QualityCheckStep.StepState.READY)
        blurStep?.setState(QualityCheckStep.StepState.ENABLED)
    }

    /**
     * Runs only when currentCheck is null.
     */
    fun setPositionActive() {
        if (currentCheck == CheckType.LIGHT ||
            currentCheck == CheckType.POSITION ||
            currentCheck == CheckType.BRIGHTNESS ||
            currentCheck == CheckType.BLUR) {
            return
        }

        currentCheck = CheckType.POSITION

        positionStep?.setState(QualityCheckStep.StepState.READY)
        lightStep?.setState(QualityCheckStep.StepState.ENABLED)
    }

    fun resetChecks() {
        currentCheck = null

        positionStep?.setState(QualityCheckStep.StepState.ENABLED)
        lightStep?.setState(QualityCheckStep.StepState.DISABLED)
        blurStep?.setState(QualityCheckStep.StepState.DISABLED)
        brightnessStep?.setState(QualityCheckStep.StepState.DISABLED)
    }

    /**
     * Runs from null, POSITION or LIGHT; like the other setters, it never marks earlier steps
     * READY.
     */
    fun setBlurActive() {
        if (currentCheck == CheckType.BLUR || currentCheck == CheckType.BRIGHTNESS) {
            return
        }

        currentCheck = CheckType.BLUR

        blurStep?.setState(QualityCheckStep.StepState.READY)
        brightnessStep?.setState(QualityCheckStep.StepState.ENABLED)
    }

    fun setAllReady() {
        currentCheck = CheckType.BRIGHTNESS

        positionStep?.setState(QualityCheckStep.StepState.READY)
        lightStep?.setState(QualityCheckStep.StepState.READY)
        blurStep?.setState(QualityCheckStep.StepState.READY)
        brightnessStep?.setState(QualityCheckStep.StepState.READY)
    }

    fun setAllSuccess() {
        currentCheck = CheckType.BRIGHTNESS

        positionStep?.setState(QualityCheckStep.StepState.SUCCESS)
        lightStep?.setState(QualityCheckStep.StepState.SUCCESS)
        blurStep?.setState(QualityCheckStep.StepState.SUCCESS)
        brightnessStep?.setState(QualityCheckStep.StepState.SUCCESS)
    }
}
