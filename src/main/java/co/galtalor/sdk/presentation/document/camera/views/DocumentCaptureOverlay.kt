/*
 * Inflates the document capture overlay and drives two things on it: a colored border on the
 * full-frame view and a scan line that sweeps the scan area. animateScanLine moves the line down
 * by scannerMaxDown over 1500 ms. Its end listener calls resetScanLine, which moves the line back
 * to 0 and on its own end calls animateScanLine again, so once started the two methods keep
 * handing the line to each other. setOverlayStatus picks the border color, or for null falls back
 * to toggleViews(false), which shows the scan area instead of the full frame.
 */
package co.galtalor.sdk.presentation.document.camera.views

import android.animation.Animator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import co.galtalor.toolkit.R

class DocumentCaptureOverlay(context: Context, attrs: AttributeSet): ConstraintLayout(context, attrs) {
    enum class OverlayStatus {
        READY,
        SUCCESS
    }
    /**
     * Distance in pixels the scan line travels down; -1 means not measured yet. animateScanLine
     * sets it from the scan area height minus 50, so a height of 650 gives 600. It measures again
     * only while the value is 0 or less, as when the area still had height 0 before layout.
     */
    var scannerMaxDown: Int = -1
    init {
        inflateLayout()
    }


    private fun inflateLayout() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.galtalor_document_capture_overlay, this)
    }

    private fun applyStrokeColor(@ColorRes color: Int) {
        val frameBackground = findViewById<View>(R.id.cCameraOverlay_vFull).background
        val gradientDrawable = frameBackground as GradientDrawable
        // The background must be a GradientDrawable or the cast throws; the stroke is 4 px wide in
        // the resolved color.
        gradientDrawable.setStroke(4, resources.getColor(color))
    }

    fun animateScanLine() {
        if (scannerMaxDown <= 0) {
            val frameSection = findViewById<FrameLayout>(R.id.cCameraOverlay_scanArea)
            scannerMaxDown = frameSection.height - 50
        }
        findViewById<View>(R.id.cCameraOverlay_scanLine)?.animate()?.apply {
                translationY(scannerMaxDown.toFloat())
                duration = 1500
                interpolator = AccelerateDecelerateInterpolator()
                setListener(null)
            }?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {
                    resetScanLine()
                }
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })?.start()
    }

    /**
     * true shows the full frame and removes the scan area from layout with GONE; false does the
     * reverse.
     */
    fun toggleViews(showResults: Boolean) {
        if (showResults) {
            findViewById<View>(R.id.cCameraOverlay_vFull)?.visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.cCameraOverlay_scanArea)?.visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.cCameraOverlay_scanArea)?.visibility = View.VISIBLE
            findViewById<View>(R.id.cCameraOverlay_vFull)?.visibility = View.GONE
        }
    }

    fun setOverlayStatus(overlayStatus: OverlayStatus?) {
        when (overlayStatus) {
            OverlayStatus.READY -> {
                applyStrokeColor(R.color.galtalor_color_ready)
            }
            OverlayStatus.SUCCESS -> {
                applyStrokeColor(R.color.galtalor_color_success)
            }
            else -> {
                toggleViews(false)
            }
        }
    }

    fun showScanLine() {
        findViewById<View>(R.id.cCameraOverlay_scanLine)?.visibility = View.VISIBLE
        animateScanLine()
    }

    fun hideScanLine() {
        findViewById<View>(R.id.cCameraOverlay_scanLine)?.clearAnimation()
        findViewById<View>(R.id.cCameraOverlay_scanLine)?.visibility = View.GONE
    }



    fun resetScanLine() {
        findViewById<View>(R.id.cCameraOverlay_scanLine)?.animate()?.apply {
            translationY(0f)
            duration = 1500
            interpolator = AccelerateDecelerateInterpolator()
            setListener(null)
        }?.setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                animateScanLine()
            }
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })?.start()
    }
}
