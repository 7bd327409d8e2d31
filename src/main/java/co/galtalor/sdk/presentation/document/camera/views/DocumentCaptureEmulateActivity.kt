/*
 * Runs the document capture screen on frames supplied by a DocumentDetector, which is built from
 * the "image_test" intent extra, and feeds each frame to CaptureViewModel as an OpenCV Mat. The
 * activity keeps the latest frame bitmap so that it can crop it when a picture is taken.
 * CaptureViewModel's state drives the UI: quality failures, the hold-steady prompt, saving a
 * cropped picture, and on success opening DocumentPreviewActivity. An OK result from that preview
 * ends this activity with OK. Frame handling starts only after PreviewChecks reports all tools
 * ready, and lifecycle callbacks cancel, restart or stop the view model and detector.
 */
package co.galtalor.sdk.presentation.document.camera.views

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import co.galtalor.sdk.configs.RemoteConfigsProvider
import co.galtalor.sdk.core.base.BaseDocumentCaptureActivity
import co.galtalor.sdk.presentation.document.preview.view.DocumentPreviewActivity
import co.galtalor.toolkit.GaltaLorNativeCV
import co.galtalor.toolkit.R
import emulation.frames.DocumentDetector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import lib.core.checks.PreviewChecks
import app.metrics.MetricsTracker
import scan.quality.model.ScanQualityIssue
import camera.capture.CaptureState.CaptureStage
import camera.capture.CaptureViewModel

internal class DocumentCaptureEmulateActivity : BaseDocumentCaptureActivity() {
    private val viewModel: CaptureViewModel by lazy {
        ViewModelProvider(this)[CaptureViewModel::class.java]
    }

    /**
     * Built lazily so the intent is available; a missing "image_test" extra gives 0. Because
     * onDestroy touches it, it is constructed there if onAllToolsReady never ran.
     */
    private val detector by lazy { DocumentDetector(intent.getIntExtra("image_test", 0), this) }

    /**
     * Set only by the frame listener, so takePicture throws UninitializedPropertyAccessException
     * if no frame has arrived yet.
     */
    private lateinit var bitmap: Bitmap
    private lateinit var cameraFrame: Mat

    private fun setupViews() {
        setupToolbar()
        setFullScreenKeepScreenOn()
    }

    /**
     * Crops the latest frame to the band between the toolbar and the checks bar and hands it to
     * savePicture. Its callback does nothing; the preview screen opens when the observer sees
     * SUCCESS.
     */
    private fun takePicture() {
        lifecycleScope.launch {
            val decorView = window.decorView

            val displayHeight: Float = decorView.height.toFloat()

            val topPadding: Float = findViewById<Toolbar>(R.id.galtalorValidationToolbar).bottom.toFloat()
            val bottomBound: Float = findViewById<QualityChecksBarView>(R.id.aCameraView_ct).top.toFloat()

            val topPaddingRatio: Float = topPadding / displayHeight
            val bottomBoundRatio = bottomBound / displayHeight

            // The toolbar bottom and the checks bar top are turned into fractions of the window
            // height, so the crop lands in the same place however big the frame bitmap is. For
            // example, with a 2000 px window, toolbar bottom 200 and bar top 1800, a 1000 px frame
            // gives topBuffer 100 and croppedHeight 800. Bitmap.createBitmap throws if y plus
            // height goes past the frame height.
            val topBuffer = (bitmap.height * topPaddingRatio).toInt()
            val croppedHeight = (bitmap.height * (bottomBoundRatio - topPaddingRatio)).toInt()

            viewModel.savePicture(
                picture = Bitmap.createBitmap(
                    /* source = */ bitmap,
                    /* x = */ 0,
                    /* y = */ topBuffer,
                    /* width = */ bitmap.width,
                    /* height = */ croppedHeight
                ),
                onPictureSaved = {}
            )
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.galtalorValidationToolbar))
        supportActionBar?.also {
            with(it) {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setDisplayShowTitleEnabled(false)
            }
        }
    }

    /**
     * Forwards the same "file_path" extra as "imageToShow". Request code 1001 must match the check
     * in onActivityResult.
     */
    private fun onPictureSaved() {

        lifecycleScope.launch {
            findViewById<QualityChecksBarView>(R.id.aCameraView_ct).announceForAccessibility(
                getString(R.string.pictureSaved)
            )
            startActivityForResult(
                Intent(this@DocumentCaptureEmulateActivity, DocumentPreviewActivity::class.java)
                    .apply {
                        putExtra("imageToShow", intent.getStringExtra("file_path"))
                    },
                1001
            )
        }
    }

    /**
     * The base class reads docType first, so the bar gets the fresh value; the safe call skips the
     * message if the bar is not in the layout.
     */
    override fun readDocType() {
        super.readDocType()
        findViewById<QualityChecksBarView?>(R.id.aCameraView_ct)?.setMessageByDocType(docType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture_images_emulate)

        MetricsTracker.trackFlow("Start", "Document")

        readDocType()
        setupViews()

        // OpenCV init failure turns off the document fallback in remote configs, and TF init
        // failure is ignored. Only onAllToolsReady applies native configs, starts the view model
        // and then prepares and starts the detector, in that order.
        PreviewChecks.runChecks(this,
            onOpenCvInitError = {
                RemoteConfigsProvider.setUseDocumentFallback(false)
            },
            onTfInitError = {},
            onAllToolsReady = {
                GaltaLorNativeCV.setConfigs(RemoteConfigsProvider.openCvConfigs)
                viewModel.start()

                detector.prepare()

                detector.start()

                lifecycleScope.launch(Dispatchers.Default) {
                    while (lifecycleScope.isActive) {
                        detector.setOnFrameListener { frame ->
                            cameraFrame = Mat(frame.width, frame.height, CvType.CV_8UC4)
                            Utils.bitmapToMat(frame, cameraFrame)
                            // Each frame is copied into a 4-channel 8-bit Mat for the view model.
                            // The same bitmap is kept so that takePicture crops the frame last
                            // sent for checks.
                            viewModel.setImageFrame(cameraFrame)
                            bitmap = frame
                        }
                    }
                }
            }
        )

        // With no "file_path" extra, the view model gets an empty string.
        viewModel.setPictureFilePath(intent.getStringExtra("file_path").orEmpty())

        // Only these four stages change the UI; any other stage is ignored.
        viewModel.stateLiveData.observe(this) { state ->
            when (state.state) {
                CaptureStage.CHECKING_QUALITY -> updateViewWithCheckResult(parseCheckResult(state.message))
                CaptureStage.SAVING -> showTakingPicture()
                CaptureStage.HOLD_STEADY -> showHoldSteady()
                CaptureStage.SUCCESS -> onPictureSaved()
                else -> return@observe
            }
        }
    }

    /**
     * Any null or unrecognised message falls back to POSITION_ERROR. For example, null gives
     * POSITION_ERROR, which also hides the overlay views in updateViewWithCheckResult.
     */
    private fun parseCheckResult(result: String?): ScanQualityIssue {
        return when (result) {
            "TOO_BRIGHT_ERROR" -> ScanQualityIssue.TOO_BRIGHT_ERROR
            "SHARPNESS_ERROR" -> ScanQualityIssue.SHARPNESS_ERROR
            "TOO_DARK_ERROR" -> ScanQualityIssue.TOO_DARK_ERROR
            "REFLECTION_ERROR" -> ScanQualityIssue.REFLECTION_ERROR
            "POSITION_ERROR" -> ScanQualityIssue.POSITION_ERROR
            else -> ScanQualityIssue.POSITION_ERROR
        }
    }

    /**
     * Returns true for every item, so all menu selections count as handled, but only the home
     * arrow acts.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }

        return true
    }

    /**
     * Stops in-flight processing while the screen is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        viewModel.cancelProcessing()
    }

    /**
     * The scan line is hidden before the view model and the detector are stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<DocumentCaptureOverlay?>(R.id.overlay)?.hideScanLine()
        viewModel.stop()
        detector.stop()
    }

    /**
     * Cancels first so that processing left over from before the pause is dropped before the view
     * model starts again. Together with onAllToolsReady, this means start is called more than once
     * on a first launch.
     */
    override fun onResume() {
        super.onResume()
        viewModel.cancelProcessing()
        viewModel.start()
    }

    /**
     * The UI changes go to a coroutine, while takePicture is called directly and launches its own
     * coroutine on the same lifecycleScope.
     */
    private fun showTakingPicture() {
        lifecycleScope.launch {
            findViewById<DocumentCaptureOverlay>(R.id.overlay).toggleViews(true)
            findViewById<DocumentCaptureOverlay>(R.id.overlay).setOverlayStatus(DocumentCaptureOverlay.OverlayStatus.SUCCESS)
            findViewById<QualityChecksBarView>(R.id.aCameraView_ct).setAllSuccess()
            findViewById<QualityChecksBarView>(R.id.aCameraView_ct).announceForAccessibility(
                getString(R.string.holdSteady)
            )
            findViewById<QualityChecksBarView>(R.id.aCameraView_ct).showSuccessTip()
        }
        takePicture()
    }

    private fun showHoldSteady() {
        lifecycleScope.launch {
            findViewById<DocumentCaptureOverlay?>(R.id.overlay)?.toggleViews(true)
            findViewById<DocumentCaptureOverlay?>(R.id.overlay)?.setOverlayStatus(DocumentCaptureOverlay.OverlayStatus.READY)
            findViewById<QualityChecksBarView?>(R.id.aCameraView_ct)?.setAllReady()
            findViewById<QualityChecksBarView?>(R.id.aCameraView_ct)?.showReadyTip()
        }
    }

    private fun updateViewWithCheckResult(check: ScanQualityIssue) {
        lifecycleScope.launch {
            // Only a position failure hides the overlay views; other failures keep them and just
            // update the checks bar.
            if (check === ScanQualityIssue.POSITION_ERROR)
                findViewById<DocumentCaptureOverlay?>(R.id.overlay)?.toggleViews(false)
            findViewById<QualityChecksBarView?>(R.id.aCameraView_ct)?.showQualityFailure(check)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Image is possibly confirmed, so we can go back.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
