/*
 * Inflates a bar holding a QualityCheckView and a tip text, and turns scan quality results into
 * checklist progress plus a tip. showQualityFailure walks the checks forward up to the failing one
 * through the four private setXCheck helpers, then shows the matching tip. Because
 * QualityCheckView only moves forward, only POSITION_ERROR or showPositionHint returns the
 * checklist to its start. Every tip goes through setTipText, which writes the text view and logs
 * it at debug level; color is set separately, and setMessageByDocType changes only the text.
 */
package co.galtalor.sdk.presentation.document.camera.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import co.galtalor.toolkit.R
import co.galtalor.toolkit.model.DocumentType
import scan.quality.model.ScanQualityIssue

class QualityChecksBarView(context: Context, attrs: AttributeSet) : LinearLayout(
    context,
    attrs
) {

    private var checkView: QualityCheckView? = null
    /**
     * Log tag for the debug line written with every tip.
     */
    private val tag = "QualityChecksBarView"

    init {
        initView()
    }

    private fun getLocalizedString(@StringRes key: Int): String {
        return context.getString(key)
    }

    private fun initView() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.galtalor_quality_checks_bar_view, this)

        // Looked up after inflation; it stays null if the layout lacks this id, and every later
        // call on it is then skipped.
        checkView = findViewById(R.id.galtalorQualityCheckView)
        checkView?.resetChecks()
    }

    private fun showSharpnessTip() {
        setTipMessage(getLocalizedString(R.string.galtalor_tip_sharpness))
        setTipTextColor(R.color.galtalor_color_text)
    }

    private fun showTooBrightTip() {
        setTipMessage(getLocalizedString(R.string.galtalor_tip_too_bright))
        setTipTextColor(R.color.galtalor_color_text)
    }

    private fun showTooDarkTip() {
        setTipMessage(getLocalizedString(R.string.galtalor_tip_too_dark))
        setTipTextColor(R.color.galtalor_color_text)
    }

    private fun showPositionTip() {
        setTipMessage(getLocalizedString(R.string.galtalor_tip_position))
        setTipTextColor(R.color.galtalor_color_text)
    }

    private fun showReflectionTip() {
        setTipMessage(getLocalizedString(R.string.galtalor_tip_reflection))
        setTipTextColor(R.color.galtalor_color_text)
    }

    /**
     * Each setXCheck(true) means that check passed and advances to the next step; false targets
     * the check itself or the one before it. For example, setBrightnessCheck(false) calls
     * setPositionActive, which does nothing once position has already been reached.
     */
    private fun setBlurCheck(active: Boolean) {
        if (active) {
            checkView?.setBlurActive()
        } else {
            checkView?.setLightActive()
        }
    }

    private fun setBrightnessCheck(active: Boolean) {
        if (active) {
            checkView?.setLightActive()
        } else {
            checkView?.setPositionActive()
        }
    }

    /**
     * false calls resetChecks, the only helper that sends the checklist back to its start.
     */
    private fun setPositionCheck(active: Boolean) {
        if (active) {
            checkView?.setPositionActive()
        } else {
            checkView?.resetChecks()
        }
    }

    private fun setReflectionCheck(active: Boolean) {
        if (active) {
            checkView?.setBrightnessActive()
        } else {
            checkView?.setBlurActive()
        }
    }

    private fun setTipMessage(message: String) {
        setTipText(message)
    }

    private fun setTipText(newText: String) {
        findViewById<TextView>(R.id.txtTip).apply {
            text = newText
        }

        Log.d(tag, newText)
    }

    private fun setTipTextColor(@ColorRes color: Int) {
        findViewById<TextView>(R.id.txtTip).apply {
            setTextColor(resources.getColor(color))
        }
    }

    fun showPositionHint() {
        setPositionCheck(false)
        showPositionTip()
    }

    fun showQualityFailure(fail: ScanQualityIssue) {
        when (fail) {
            ScanQualityIssue.POSITION_ERROR -> {
                setPositionCheck(false)
                showPositionTip()
            }
            // Traced from the start: position becomes READY and light ENABLED.
            // setBrightnessCheck(false) then calls setPositionActive again, which returns early.
            ScanQualityIssue.TOO_BRIGHT_ERROR -> {
                setPositionCheck(true)
                setBrightnessCheck(false)
                showTooBrightTip()
            }
            // Same checklist result as TOO_BRIGHT_ERROR; only the tip differs.
            ScanQualityIssue.TOO_DARK_ERROR -> {
                setPositionCheck(true)
                setBrightnessCheck(false)
                showTooDarkTip()
            }
            // Leaves position and light READY and blur ENABLED; setBlurCheck(false) repeats
            // setLightActive, which is a no-op here.
            ScanQualityIssue.SHARPNESS_ERROR -> {
                setPositionCheck(true)
                setBrightnessCheck(true)
                setBlurCheck(false)
                showSharpnessTip()
            }
            // Ends with position, light and blur READY and brightness ENABLED;
            // setReflectionCheck(false) repeats setBlurActive, which returns early.
            ScanQualityIssue.REFLECTION_ERROR -> {
                setPositionCheck(true)
                // Brightness before blur marks light ready and then blur ready, so every step
                // before brightness shows ready; blur first would block the light setter.
                setBrightnessCheck(true)
                setBlurCheck(true)
                setReflectionCheck(false)
                showReflectionTip()
            }
            else -> {}
        }
    }

    fun showReadyTip() {
        setTipMessage(getLocalizedString(R.string.galtalor_tip_ready))
        setTipTextColor(R.color.galtalor_color_ready)
    }

    fun showSuccessTip() {
        setTipMessage(getLocalizedString(R.string.galtalor_tip_success))
        setTipTextColor(R.color.galtalor_color_success)
    }

    /**
     * After this, the forward setters are no-ops until a POSITION_ERROR or showPositionHint resets
     * the checklist.
     */
    fun setAllReady() {
        checkView?.setAllReady()
    }

    fun setAllSuccess() {
        checkView?.setAllSuccess()
    }

    /**
     * Leaves the tip color as it is. null or any type outside the three groups throws
     * IllegalArgumentException, and for null the message reads "Invalid doctype: null".
     */
    fun setMessageByDocType(docType: DocumentType?) {
        when (docType) {
            DocumentType.GENERIC,
            DocumentType.CNH,
            DocumentType.TYPIFIED,
            DocumentType.PROOF_OF_ADDRESS -> setTipMessage(getLocalizedString(R.string.galtalor_tip_position))
            DocumentType.GENERIC_FRONT,
            DocumentType.RG_FRONT,
            DocumentType.TYPIFIED_FRONT,
            DocumentType.PROOF_OF_ADDRESS_FRONT -> setTipMessage(getLocalizedString(R.string.galtalor_tip_position_front))
            DocumentType.GENERIC_BACK,
            DocumentType.RG_BACK,
            DocumentType.TYPIFIED_BACK,
            DocumentType.PROOF_OF_ADDRESS_BACK -> setTipMessage(getLocalizedString(R.string.galtalor_tip_position_back))
            else -> throw IllegalArgumentException("Invalid doctype: ${docType?.name}")
        }
    }
}
