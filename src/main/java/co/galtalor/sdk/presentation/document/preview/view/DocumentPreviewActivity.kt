/*
 * Shows the captured document from the "imageToShow" extra and reports image-quality problems.
 * Once PreviewChecks initializes, the view model either analyzes the document or, when the checks
 * fail by application, just loads it. In both cases the image reaches the screen through the
 * bitmap live data. Each of the five error live datas switches the layout into warning mode,
 * reveals its own warning view and records a quality metric. The send button returns RESULT_OK.
 * The retake buttons and up navigation return RESULT_CANCELED. "Send anyway" opens the fallback
 * sheet without finishing.
 */
package co.galtalor.sdk.presentation.document.preview.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import co.galtalor.components.ImagePreview
import co.galtalor.sdk.core.base.BaseCameraActivity
import co.galtalor.toolkit.DocumentFallbackFragment
import co.galtalor.toolkit.R

import app.metrics.MetricsTracker
import app.core.image.ImageProcessor
import app.document.preview.DocumentPreviewViewModel
import lib.core.checks.PreviewChecks

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This class is the responsible for previewing the document that was
 * captured by the user.
 *
 * The document fallback option received in the intent is passed on to the
 *      force send document sheet.
 *
 */
class DocumentPreviewActivity : BaseCameraActivity() {

    /**
     * Lazily obtained from ViewModelProvider, so it survives configuration changes. It is created
     * on first use in onCreate.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(DocumentPreviewViewModel::class.java)}

    companion object {

        /*
        * Builds the intent with the image to show and the
        * document's fallback option.
        * */
        fun createIntent(context: Context, imageToShow: String, documentFallbackEnabled: Boolean): Intent {
            // ManualDocumentCaptureActivity builds its own intent with only imageToShow, so for
            // that caller documentFallbackEnabled reads as its default, false.
            val intent = Intent(context, DocumentPreviewActivity::class.java)
            intent.putExtra("imageToShow", imageToShow)
            intent.putExtra("documentFallbackEnabled", documentFallbackEnabled)
            return intent
        }

    }

    /**
     * Hides the normal send layout and shows the warning and send-anyway layouts plus the given
     * warning view. If several errors fire, each adds its own view while the layout toggles repeat
     * harmlessly. After 1000 ms the scroll view jumps to the bottom so the warnings and buttons
     * come into view.
     */
    private fun showWarningView(view: View) {
        findViewById<View>(R.id.layoutWarningChecks).run {
            this.visibility = View.VISIBLE
        }
        findViewById<View>(R.id.layoutSendDocument).run {
            this.visibility = View.GONE
        }
        findViewById<View>(R.id.layoutSendAnywayDocument).run {
            this.visibility = View.VISIBLE
        }
        view.visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.previewScrollView).run {
            postDelayed({
                this@DocumentPreviewActivity.findViewById<NestedScrollView>(R.id.previewScrollView).fullScroll(View.FOCUS_DOWN)
            }, 1000)
        }
    }

    private fun setUpPreviewToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_preview)
        setUpPreviewToolbar()
        setUpClickListeners()
        // Runs in lifecycleScope, so the 3000 ms delay is cancelled if the activity is destroyed
        // first. The status text changes on this timer, independent of the analysis result.
        lifecycleScope.launch {
            findViewById<AppCompatTextView>(R.id.previewStatusText).also {
                it.text = getString(R.string.preview_status_initial)
                it.setTextColor(ContextCompat.getColor(this@DocumentPreviewActivity, R.color.preview_status_initial))
            }
            delay(3000)
            findViewById<AppCompatTextView>(R.id.previewStatusText).also {
                it.text = getString(R.string.preview_status_final)
                it.setTextColor(ContextCompat.getColor(this@DocumentPreviewActivity, R.color.preview_status_final))
            }
        }

        /*
        * On success the document is analyzed, a failure to load the native
        * checks is logged, and the last block only loads the image for preview.
        * */
        PreviewChecks.initialize(
            this@DocumentPreviewActivity,
            successBlock = {
                viewModel.analyzeDocument(intent?.getStringExtra("imageToShow"))
            },
            failBlock = {
                Log.e(this@DocumentPreviewActivity.javaClass.kotlin.simpleName, "FAIL TO LOAD THE PREVIEW CHECKS")
            },
            checksFailByApplicationBlock = {
                loadPreviewImage()
            }
        )

        /* The preview has a live data bitmap variable that will update when the image is ready to be shown */
        viewModel.bitmap.observe(this, object: Observer<Bitmap?> {
            // The image appears only once the view model posts a bitmap. A null value leaves the
            // preview empty and is just logged.
            override fun onChanged(bitmap: Bitmap?) {
                if (bitmap != null) {
                    showPreviewImage(bitmap)
                } else {
                    Log.e(this@DocumentPreviewActivity.javaClass.kotlin.simpleName, "FAIL TO LOAD IMAGE FOR PREVIEW SCREEN")
                }
            }
        })

        // The Unit payload carries no data; the emission itself is the signal.
        viewModel.brightError.observe(this, object : Observer<Unit> {
            override fun onChanged(s: Unit) {
                showWarningView(findViewById<ConstraintLayout>(R.id.warnBrightnessDocument))
                // Each error observer sends the same five quality keys with exactly one set to
                // true, so a metric shows which single check fired.
                MetricsTracker.trackQuality(mutableMapOf("bright" to true, "dark" to false, "corners" to false, "reflections" to false, "blurry" to false))
            }
        })

        viewModel.darkError.observe(this, object : Observer<Unit> {
            override fun onChanged(s: Unit) {
                showWarningView(findViewById<ConstraintLayout>(R.id.warnDarkDocument))
                MetricsTracker.trackQuality(mutableMapOf("dark" to true, "bright" to false, "corners" to false, "reflections" to false, "blurry" to false))
            }
        })
        viewModel.positionError.observe(this, object : Observer<Unit> {
            override fun onChanged(s: Unit) {
                showWarningView(findViewById<ConstraintLayout>(R.id.warnDocumentPosition))
                MetricsTracker.trackQuality(mutableMapOf("corners" to true, "dark" to false, "bright" to false, "reflections" to false, "blurry" to false))
            }
        })

        viewModel.reflectionError.observe(this, object : Observer<Unit> {
            override fun onChanged(s: Unit) {
                showWarningView(findViewById<ConstraintLayout>(R.id.warnReflexDocument))
                MetricsTracker.trackQuality(mutableMapOf("reflections" to true, "corners" to false, "dark" to false, "bright" to false, "blurry" to false))
            }
        })

        viewModel.sharpnessError.observe(this, object : Observer<Unit> {
            override fun onChanged(s: Unit) {
                showWarningView(findViewById<ConstraintLayout>(R.id.warnSharpnessDocument))
                MetricsTracker.trackQuality(mutableMapOf("blurry" to true, "reflections" to false, "corners" to false, "dark" to false, "bright" to false))
            }
        })

    }

    private fun showPreviewImage(bitmap: Bitmap) {
        // The bitmap is passed through ImageProcessor.roundCorners before display; the stored file
        // is not touched here.
        findViewById<ImagePreview>(R.id.imagePreview).setPreviewImage(ImageProcessor.roundCorners(bitmap, 0.03F, 2))
    }

    /**
     * RESULT_CANCELED tells the caller no document was accepted. finish returns the user to the
     * capture screen that started this one.
     */
    private fun retakeDocument() {
        MetricsTracker.trackAction("RetakeDocument")
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Used only on the checksFailByApplication path, where no analysis runs. A missing extra is
     * passed on as null.
     */
    private fun loadPreviewImage() {
        val imageToShow = intent?.getStringExtra("imageToShow")
        viewModel.loadDocument(imageToShow)
    }

    private fun setUpClickListeners() {
        // The result is set before finish so the caller sees RESULT_OK. The fallback flag defaults
        // to false when absent.
        findViewById<AppCompatButton>(R.id.sendDocumentButton).setOnClickListener {
            setResult(RESULT_OK)
            val documentFallbackEnabled = intent.getBooleanExtra("documentFallbackEnabled", false)
            MetricsTracker.trackFlowWithProperties(
                "Completed",
                "Document",
                mapOf("fallbackEnabled" to documentFallbackEnabled)
            )
            finish()
        }
        findViewById<RelativeLayout>(R.id.retakeDocumentButton).setOnClickListener {
            retakeDocument()
        }

        // The warning-mode retake button behaves exactly like the normal one.
        findViewById<RelativeLayout>(R.id.retakeWarningButton).setOnClickListener {
            retakeDocument()
        }

        // Does not set a result or finish; the fallback sheet receives the intent's flag and takes
        // over from here.
        findViewById<AppCompatButton>(R.id.sendAnywayButton).setOnClickListener {
            val documentFallback = intent.getBooleanExtra("documentFallbackEnabled", false)
            DocumentFallbackFragment.newInstance(documentFallback)
                .show(supportFragmentManager, "")
        }
    }

    /**
     * Up navigation counts as a retake, returning RESULT_CANCELED like the retake buttons.
     */
    override fun onSupportNavigateUp(): Boolean {
        retakeDocument()
        return true
    }
}
