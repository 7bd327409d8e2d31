/*
 * Shows a looping preview of captured liveness frames and lets the user confirm them or retake.
 * onCreate builds the views, gets a FrameAnimator from ViewModelProvider and calls prepare, then
 * observes its bitmap, which is drawn into the preview image, and its state. On LOADING with a
 * measured preview, it passes the frame paths and the view's pixel size to start. Pause and resume
 * follow the activity lifecycle, and confirm finishes with RESULT_OK while retake, back and the up
 * arrow do not.
 */
package co.galtalor.sdk.presentation.liveness.preview.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.files.usecase.DocumentFileProvider
import app.files.impl.DefaultFilesRepository
import app.metrics.MetricsTracker
import app.animation.viewmodel.AnimationState
import app.animation.viewmodel.FrameAnimator
import app.animation.viewmodel.FrameAnimatorViewModel
import co.galtalor.sdk.core.base.BaseCameraActivity
import co.galtalor.toolkit.R
import co.galtalor.toolkit.model.DocumentType

class LivenessPreviewActivity : BaseCameraActivity() {
    companion object LivenessPreviewFactory {
        /**
         * The extra key must match the one finishWithResult reads; a missing extra reads as false
         * there.
         */
        fun createIntent(context: Context, livenessFallbackEnabled: Boolean): Intent {
            return Intent(context, LivenessPreviewActivity::class.java).apply {
                putExtra("livenessFallbackEnabled", livenessFallbackEnabled)
            }
        }
    }

    /**
     * Null until initViewModel runs; ViewModelProvider keeps the same instance across
     * configuration changes of this activity, so a recreated activity calls prepare on the
     * existing animator again.
     */
    private var viewModel: FrameAnimator? = null
    /**
     * Set in setupButtons, which runs before the observers are registered, because the state
     * observer reads this view's size.
     */
    private var previewView: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_liveness_preview)
        keepScreenOn()
        setupToolbar()
        setupButtons()
        initViewModel()

        viewModel?.bitmap?.observe(this, {
            it?.let { bitmap -> renderBitmap(bitmap) }
        })

        viewModel?.state?.observe(this, observer@{ state ->
            if (state == AnimationState.LOADING) {
                // The preview has not been measured yet, so prepare again instead of starting
                if (previewView?.width == 0 || previewView?.height == 0) {
                    viewModel?.prepare()
                    return@observer
                }

                // The width and height are the preview view's measured size in pixels, both
                // non-zero here because the check above returns otherwise.
                viewModel?.start(collectFramePaths(), previewView!!.width, previewView!!.height)
            }
        })
    }

    override fun onBackPressed() {
        // Back, the up arrow and the retake button all log the same RetakeLiveness action, so the
        // metric does not tell them apart; super then finishes with the default RESULT_CANCELED.
        MetricsTracker.trackAction("RetakeLiveness")
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Returns true for every item, so no menu item falls through to default handling.
        return true
    }

    override fun onPause() {
        super.onPause()
        viewModel?.pause()
    }

    override fun onResume() {
        super.onResume()
        viewModel?.resume()
    }

    private fun renderBitmap(bitmap: Bitmap) {
        // runOnUiThread lets the bitmap arrive from any thread; on the UI thread it runs at once.
        runOnUiThread {
            previewView?.setImageBitmap(bitmap)
        }
    }

    private fun keepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun setupToolbar() {
        val titleView = findViewById<AppCompatTextView>(R.id.livenessPreviewTitle)
        titleView.setText(R.string.liveness_preview_title)

        val toolbar = findViewById<Toolbar>(R.id.livenessPreviewToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

    private fun setupButtons() {
        findViewById<Button>(R.id.livenessPreviewConfirmButton)?.run {
            text = getString(R.string.liveness_preview_confirm)
            setOnClickListener {
                finishWithResult()
            }
        }

        findViewById<TextView>(R.id.livenessPreviewMessage).setText(R.string.liveness_preview_message)
        findViewById<Button>(R.id.livenessPreviewRetakeButton)?.run {
            text = getString(R.string.liveness_preview_retake)
            setOnClickListener {
                cancelAndRetake()
            }
        }

        previewView = findViewById(R.id.livenessPreviewImage)
    }

    private fun initViewModel() {
        val frameAnimator = ViewModelProvider(this).get(FrameAnimatorViewModel::class.java)
        viewModel = frameAnimator
        frameAnimator.prepare()
    }

    private fun cancelAndRetake() {
        setResult(Activity.RESULT_CANCELED)
        MetricsTracker.trackAction("RetakeLiveness")
        finish()
    }

    private fun collectFramePaths(): List<String> {
        // Builds one list from a new DocumentFileProvider per call on the shared repository
        // instance, with the LIVENESS_FRAME_SERIOUS queue (requested with 8) ahead of the
        // LIVENESS_FRAME_SMILE queue (requested with 2), so serious frames precede smile frames in
        // what start receives.
        return DocumentFileProvider(DefaultFilesRepository.instance).getFileQueue(DocumentType.LIVENESS_FRAME_SERIOUS, 8).map {
            it.absolutePath
        } + DocumentFileProvider(DefaultFilesRepository.instance).getFileQueue(DocumentType.LIVENESS_FRAME_SMILE, 2).map {
            it.absolutePath
        }
    }

    private fun finishWithResult() {
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        val fallbackFromIntent = intent.getBooleanExtra("livenessFallbackEnabled", false)

        MetricsTracker.trackFlowWithProperties(
            "Completed",
            "Liveness",
            mapOf("fallbackEnabled" to fallbackFromIntent)
        )
        finish()
    }
}
