/*
 * Runs a document camera screen that either captures automatically or falls back to a manual
 * shutter. viewModel.dispatchByApiLevel picks one of two setups. The over23 setup uses the Camera2
 * engine: camera frames are turned from YUV bytes into a bitmap, then into an OpenCV Mat, and
 * passed to CaptureViewModel, whose state LiveData then drives the hints, the hold-steady look,
 * the picture taking and the navigation. The under23 setup, and any FALLBACK state, shows a
 * shutter button instead. Each saved picture opens DocumentPreviewActivity, and an OK result from
 * it ends this screen with RESULT_OK.
 */
package co.galtalor.sdk.presentation.document.camera.views

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import camera.capture.CaptureState
import camera.capture.CaptureViewModel
import co.galtalor.sdk.configs.RemoteConfigsProvider
import co.galtalor.sdk.core.base.BaseDocumentCaptureActivity
import co.galtalor.sdk.presentation.document.preview.view.DocumentPreviewActivity
import co.galtalor.sdk.presentation.tutorial.TutorialIntroFragment
import co.galtalor.toolkit.GaltaLorNativeCV
import co.galtalor.toolkit.R
import co.galtalor.toolkit.model.DocumentType
import com.otaliastudios.cameraview.BitmapCallback
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Engine
import com.otaliastudios.cameraview.frame.Frame
import com.otaliastudios.cameraview.frame.FrameProcessor
import com.otaliastudios.cameraview.size.AspectRatio
import com.otaliastudios.cameraview.size.SizeSelectors
import app.metrics.MetricsTracker
import lib.core.checks.PreviewChecks
import app.core.image.YuvConverter
import kotlinx.coroutines.launch
import logging.Logger
import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import scan.quality.model.ScanQualityIssue

class DocumentCaptureActivity : BaseDocumentCaptureActivity() {

    companion object {

        private const val FILE_PATH = "file_path"

        /**
         * Stores the path under FILE_PATH and the type under "document_type". onCreate and
         * onPictureSaved read the path back, and onCreate turns a null path into an empty string.
         */
        fun createIntent(filePath: String?, documentType: DocumentType?, context: Context?): Intent {
            return Intent(context, DocumentCaptureActivity::class.java)
                .putExtra(FILE_PATH, filePath)
                .putExtra("document_type", documentType)
        }

        /**
         * The request code for the preview screen, checked in onActivityResult.
         */
        private const val REQUEST_PREVIEW = 1001
        /**
         * The back-stack name used when the tutorial fragment is added on the manual fallback.
         */
        private const val MANUAL_CAPTURE_FRAGMENT = "ManualCaptureFallbackFragment"
    }

    /**
     * The frame processor assigns a new Mat on each byte-array frame before handing it to the view
     * model, so it is never read unassigned.
     */
    private lateinit var cameraFrame: Mat

    /**
     * ViewModelProvider(this) scopes the view model to this activity, so the same instance
     * outlives configuration changes.
     */
    private val viewModel: CaptureViewModel by lazy {
        ViewModelProvider(this).get(CaptureViewModel::class.java)
    }

    /**
     * Order matters here: the layout must exist before readDocType and setUpViews look up views.
     * configureCameraSizes must run before any listener is added, because it clears every camera
     * listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_capture)
        MetricsTracker.trackFlow("Start", "Document")
        readDocType()
        setUpViews()
        configureCameraSizes()
        // In over23, a PreviewChecks pass starts the view model and attaches the picture and frame
        // listeners. A failure logs the error and shows an alert whose button finishes the
        // activity. allowSnapshots hands RemoteConfigsProvider.openCvConfigs to GaltaLorNativeCV.
        // under23 uses Camera1, stops the view model and goes straight to manual capture.
        viewModel.dispatchByApiLevel(
            over23 = {
                findViewById<CameraView>(R.id.galtalorDocumentCaptureCameraView).setEngine(Engine.CAMERA2)
                findViewById<CameraView>(R.id.galtalorDocumentCaptureCameraView).setExperimental(true)
                /** Checks to perform before initializing [CaptureViewModel] */
                PreviewChecks.check(this,
                    checksPassed = {
                        viewModel.start()
                        setUpCameraListeners()
                    },
                    fallback = {
                        Logger.log("CameraView", R.string.cameraViewError)
                        showAlert(
                            R.string.cameraErrorTitle,
                            R.string.cameraErrorMessage,
                            R.string.cameraErrorButton,
                            DialogInterface.OnClickListener { _, _ -> finish() }
                        )
                    },
                    allowSnapshots = {
                        GaltaLorNativeCV.setConfigs(RemoteConfigsProvider.openCvConfigs)
                    }
                )
                viewModel.stateLiveData.observe(this) {
                    // Maps each capture stage to one view update. It runs on the main thread
                    // because LiveData delivers to observers there.
                    when (it.state) {
                        CaptureState.CaptureStage.CHECKING_QUALITY -> updateViewWithCheckResult(
                            parseCheckResult(it.message)
                        )
                        CaptureState.CaptureStage.HOLD_STEADY -> updateViewForHoldSteady()
                        // Switches automatic capture to manual: it stops the view model and
                        // removes the automatic picture listener, then installs one that saves the
                        // shot and goes to the preview.
                        CaptureState.CaptureStage.FALLBACK -> {
                            // This block runs only after updateViewForManualCapture has shown the
                            // fallback views.
                            updateViewForManualCapture {
                                viewModel.stop()
                                findViewById<CameraView>(R.id.galtalorDocumentCaptureCameraView).clearCameraListeners()
                                findViewById<CameraView>(R.id.galtalorDocumentCaptureCameraView).addCameraListener(object : CameraListener() {
                                    override fun onPictureTaken(result: PictureResult) {
                                        // Decodes the picture at its full reported size.
                                        result.toBitmap(result.size.width, result.size.height,
                                            object : BitmapCallback {
                                                override fun onBitmapReady(bitmap: Bitmap?) {
                                                    if (bitmap != null) {
                                                        viewModel.savePicture(
                                                            bitmap,
                                                            onPictureSaved = { onPictureSaved() })
                                                    } else {
                                                        // If decoding gives no bitmap, it takes a preview
                                                        // snapshot instead. The snapshot comes back through
                                                        // this same listener.
                                                        findViewById<CameraView>(R.id.galtalorDocumentCaptureCameraView).takePictureSnapshot()
                                                    }
                                                }
                                            })
                                    }
                                })
                            }
                        }
                        // In automatic mode the savePicture callback is empty, so the preview
                        // opens only when the view model emits this stage.
                        CaptureState.CaptureStage.SUCCESS -> {
                            onPictureSaved()
                        }
                        // Shows the "taking picture" look, and updateViewForTakingPicture also
                        // fires the shutter.
                        CaptureState.CaptureStage.SAVING -> updateViewForTakingPicture()
                    }
                }
                MetricsTracker.trackScreenView("${"Automatic" + this::class.java.simpleName}")
            },
            under23 = {
                findViewById<CameraView>(R.id.galtalorDocumentCaptureCameraView).engine = Engine.CAMERA1
                viewModel.stop()
                updateViewForManualCapture {
                    // The same save-or-snapshot listener as the fallback one. No automatic
                    // listener was added on this path, so nothing has to be cleared first.
                    findViewById<CameraView>(R.id.galtalorDocumentCaptureCameraView).addCameraListener(object : CameraListener() {
                        override fun onPictureTaken(result: PictureResult) {
                            result.toBitmap(result.size.width, result.size.height,
                                object : BitmapCallback {
                                    override fun onBitmapReady(bitmap: Bitmap?) {
                                        if (bitmap != null) {
                                            viewModel.savePicture(
                                                bitmap,
                                                onPictureSaved = { onPictureSaved() })
                                        } else {
                                            findViewById<CameraView>(R.id.galtalorDocumentCaptureCameraView).takePictureSnapshot()
                                        }
                                    }
                                })
                        }
                    })
                }
                MetricsTracker.trackScreenView("${"Manual" + this::class.java.simpleName}")
            }
        )
        // Read after the setup branch. A missing extra becomes an empty string.
        val filePath = intent.getStringExtra(FILE_PATH)
        viewModel.setPictureFilePath(filePath.orEmpty())
        // onActivityResult calls this again when the preview is not accepted, so capture resumes
        // from a new mark.
        viewModel.markFrameTime()
    }

    /**
     * Stops any in-flight frame work while the camera is not visible.
     */
    override fun onPause() {
        super.onPause()
        viewModel.cancelProcessing()
    }

    /**
     * This also runs right after onCreate, so on the automatic path start() is reached both here
     * and in checksPassed. cancelProcessing first drops anything still pending.
     */
    override fun onResume() {
        super.onResume()
        requestCameraPermissionIfNeeded()
        viewModel.cancelProcessing()
        viewModel.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.stop()
    }

    /**
     * The base class reads the type first. The quality bar then picks its message for that type,
     * which needs the layout to be set.
     */
    override fun readDocType() {
        super.readDocType()
        findViewById<QualityChecksBarView>(R.id.aCameraView_ct).setMessageByDocType(docType)
    }

    /**
     * Applies specific camera configuration sizes
     */
    private fun configureCameraSizes() {
        // setLifecycleOwner ties the camera's opening and closing to this activity.
        // SizeSelectors.or takes the first selector that matches any size. The order is: exact
        // 9:16 within 1080x1920, then any exact 9:16, then 9:16 within a 0.1 tolerance, then the
        // biggest size. Example: for sizes 1440x2560 and 4000x3000, the first selector matches
        // none and the second picks 1440x2560.
        with(findViewById<CameraView>(R.id.galtalorDocumentCaptureCameraView)) {
            setLifecycleOwner(this@DocumentCaptureActivity)
            val sizeSelector =
                SizeSelectors.and(SizeSelectors.maxWidth(1080), SizeSelectors.maxHeight(1920))
            var ratio = AspectRatio.of(9, 16)
            setPictureSize(
                SizeSelectors.or(
                    SizeSelectors.and(SizeSelectors.aspectRatio(ratio, 0f), sizeSelector),
                    SizeSelectors.aspectRatio(ratio, 0f),
                    SizeSelectors.aspectRatio(ratio, 0.1f),
                    SizeSelectors.biggest()
                )
            )
            // Leaves no listener from an earlier setup behind before the automatic or manual
            // listeners are added.
            clearCameraListeners()
        }
    }

    /**
     * Returns true for every item, so all menu events are consumed. Home goes through
     * onBackPressed, which is ignored while a fragment is on the back stack.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }

    /**
     * Shows the up arrow without a title.
     */
    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

    /**
     * The toolbar, full-screen keep-awake mode and initial overlay state, set before the camera is
     * configured.
     */
    private fun setUpViews() {
        setUpToolbar()
        setFullScreenKeepScreenOn()
        setUpCameraView()
    }

    /**
     * Used only on the automatic path, after PreviewChecks passes.
     */
    private fun setUpCameraListeners() {
        findViewById<CameraView>(R.id.galtalorDocumentCaptureCameraView).apply {
            addCameraListener(object : CameraListener() {
                override fun onPictureTaken(result: PictureResult) {
                    // Results with a zero width or height are ignored, with no reset.
                    if (result.size.width > 0 && result.size.height > 0) {
                        result.toBitmap(
                            result.size.width,
                            result.size.height,
                            object : BitmapCallback {
                                override fun onBitmapReady(bitmap: Bitmap?) {
                                    if (bitmap != null) {
                                        // Navigation does not happen here; it waits for the
                                        // SUCCESS stage.
                                        viewModel.savePicture(bitmap) {}
                                    } else {
                                        // Trigger a picture reset when failing to perform a normal "takePicture"
                                        viewModel.onStateChanged(
                                            CaptureState(
                                                CaptureState.CaptureStage.CHECKING_QUALITY
                                            )
                                        )
                                    }
                                }
                            })
                    }
                }
            })
            // CameraView calls frame processors off the main thread. Frames whose data is not a
            // ByteArray are skipped.
            addFrameProcessor(object : FrameProcessor {
                override fun process(frame: Frame) {
                    if (frame.dataClass == ByteArray::class.java) {
                        val frameData = frame.getData<ByteArray>()
                        // A new converter and a new 4-channel Mat are made for every frame, and
                        // bitmapToMat fills the Mat in RGBA order.
                        val converter = YuvConverter(this@DocumentCaptureActivity)
                        val bitmap = converter.toBitmap(
                            frameData, frame.size.width,
                            frame.size.height
                        )
                        cameraFrame = Mat(frame.size.width, frame.size.height, CvType.CV_8UC4)
                        Utils.bitmapToMat(
                            bitmap,
                            cameraFrame
                        )
                        viewModel.setImageFrame(cameraFrame)
                    }
                }
            })
        }
    }

    /**
     * Sets the starting look: overlay guide views hidden, scan line running and the position hint
     * shown.
     */
    private fun setUpCameraView() {
        lifecycleScope.launch {
            findViewById<DocumentCaptureOverlay>(R.id.documentCaptureOverlay)
                .toggleViews(false)
            findViewById<DocumentCaptureOverlay>(R.id.documentCaptureOverlay)
                .showScanLine()
            findViewById<QualityChecksBarView>(R.id.aCameraView_ct).showPositionHint()
            findViewById<QualityChecksBarView>(R.id.aCameraView_ct).showPositionHint()
        }
    }

    /**
     * Maps a check result message to its [ScanQualityIssue], defaulting to
     * [ScanQualityIssue.POSITION_ERROR]
     */
    private fun parseCheckResult(result: String?): ScanQualityIssue {
        // Matching is exact and case-sensitive, so "sharpness_error" or null also gives
        // POSITION_ERROR.
        return when (result) {
            "SHARPNESS_ERROR" -> ScanQualityIssue.SHARPNESS_ERROR
            "TOO_DARK_ERROR" -> ScanQualityIssue.TOO_DARK_ERROR
            "TOO_BRIGHT_ERROR" -> ScanQualityIssue.TOO_BRIGHT_ERROR
            "REFLECTION_ERROR" -> ScanQualityIssue.REFLECTION_ERROR
            "POSITION_ERROR" -> ScanQualityIssue.POSITION_ERROR
            else -> ScanQualityIssue.POSITION_ERROR
        }
    }

    /**
     * Only a position error hides the overlay guide views. Every issue, including that one, is
     * shown on the quality bar.
     */
    private fun updateViewWithCheckResult(issue: ScanQualityIssue) {
        lifecycleScope.launch {
            if (issue == ScanQualityIssue.POSITION_ERROR) {
                findViewById<DocumentCaptureOverlay>(R.id.documentCaptureOverlay).toggleViews(false)
            }
            findViewById<QualityChecksBarView>(R.id.aCameraView_ct).showQualityFailure(issue)
        }
    }

    /**
     * Builds the manual shutter UI. It hides the quality bar, stops the scan line and wires the
     * shutter button to takePicture. onShown runs last, so listener swaps happen after the
     * fallback views are visible.
     */
    private fun updateViewForManualCapture(onShown: () -> Unit) {
        lifecycleScope.launch {
            // The tutorial is added only while the fallback view is GONE. Because this method then
            // makes it visible, a repeated FALLBACK does not stack a second fragment.
            if (findViewById<View>(R.id.manualCaptureFallbackView).visibility == View.GONE) {
                supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, TutorialIntroFragment.newInstance())
                    .addToBackStack(MANUAL_CAPTURE_FRAGMENT)
                    .commit()
            }

            findViewById<View>(R.id.manualCaptureFallbackView).findViewById<TextView>(R.id.galtalorObturadorText)
                .setTextColor(
                    ContextCompat.getColor(
                        this@DocumentCaptureActivity,
                        R.color.fallbackTextColor
                    )
                )
            findViewById<View>(R.id.manualCaptureFallbackView).findViewById<TextView>(R.id.galtalorObturadorText).text =
                getString(R.string.manualCaptureText)
            findViewById<View>(R.id.manualCaptureFallbackView).visibility = View.VISIBLE
            findViewById<QualityChecksBarView>(R.id.aCameraView_ct).visibility = View.GONE
            findViewById<View>(R.id.manualCaptureFallbackView)
                .findViewById<ImageView>(R.id.galtalorObturadorButton)
                .setOnClickListener {
                    takePicture()
                }
            findViewById<DocumentCaptureOverlay>(R.id.documentCaptureOverlay).hideScanLine()
            onShown()
        }
    }

    /**
     * Shows the ready state while the view model waits for a steady frame.
     */
    private fun updateViewForHoldSteady() {
        lifecycleScope.launch {
            findViewById<DocumentCaptureOverlay>(R.id.documentCaptureOverlay).toggleViews(true)
            findViewById<DocumentCaptureOverlay>(R.id.documentCaptureOverlay).setOverlayStatus(
                DocumentCaptureOverlay.OverlayStatus.READY
            )
            findViewById<QualityChecksBarView>(R.id.aCameraView_ct).setAllReady()
            findViewById<QualityChecksBarView>(R.id.aCameraView_ct).showReadyTip()
        }
    }

    /**
     * Updates the views to show that a picture is being taken, then takes it
     */
    private fun updateViewForTakingPicture() {
        // The UI switches to the success look, with a spoken "taking picture" announcement.
        // takePicture is then called, which fires the full-resolution shutter.
        lifecycleScope.launch {
            findViewById<View>(R.id.manualCaptureFallbackView).findViewById<TextView>(R.id.galtalorObturadorText)
                .setTextColor(
                    ContextCompat.getColor(
                        this@DocumentCaptureActivity,
                        R.color.takingPictureTextColor
                    )
                )
            findViewById<View>(R.id.manualCaptureFallbackView).findViewById<TextView>(R.id.galtalorObturadorText)
                .text =
                getString(R.string.takingPictureText)

            findViewById<DocumentCaptureOverlay>(R.id.documentCaptureOverlay).toggleViews(true)
            findViewById<DocumentCaptureOverlay>(R.id.documentCaptureOverlay).setOverlayStatus(
                DocumentCaptureOverlay.OverlayStatus.SUCCESS
            )
            findViewById<QualityChecksBarView>(R.id.aCameraView_ct).setAllSuccess()
            findViewById<QualityChecksBarView>(R.id.aCameraView_ct)
                .announceForAccessibility(getString(R.string.takingPictureText))
            findViewById<QualityChecksBarView>(R.id.aCameraView_ct).showSuccessTip()
        }
        // Called outside the coroutine above. takePicture launches its own coroutine.
        takePicture()
    }

    /**
     * Announces the save, then opens the preview with the original file path and
     * viewModel.isFallbackEnabled. The shutter is re-enabled and its label reset, so a retake
     * works if the preview returns without OK.
     */
    private fun onPictureSaved() {
        findViewById<QualityChecksBarView>(R.id.aCameraView_ct).announceForAccessibility(getString(R.string.pictureSavedAnnouncement))
        lifecycleScope.launch {
            val intentPreview = DocumentPreviewActivity.createIntent(
                this@DocumentCaptureActivity,
                intent.getStringExtra(FILE_PATH),
                viewModel.isFallbackEnabled
            )
            startActivityForResult(intentPreview, REQUEST_PREVIEW)
            findViewById<View>(R.id.manualCaptureFallbackView)
                .findViewById<ImageView>(R.id.galtalorObturadorButton).isClickable = true
            findViewById<View>(R.id.manualCaptureFallbackView).findViewById<TextView>(R.id.galtalorObturadorText).text =
                getString(R.string.manualCaptureText)
        }
    }

    /**
     * Only REQUEST_PREVIEW results are handled. OK passes RESULT_OK to this activity's caller and
     * finishes. Any other result keeps the screen and renews the frame-time mark.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PREVIEW) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK)
                finish()
            } else
                viewModel.markFrameTime()
        }
    }

    /**
     * Disables the shutter until onPictureSaved re-enables it, so repeated taps cannot queue
     * several captures.
     */
    private fun takePicture() {
        lifecycleScope.launch {
            findViewById<CameraView>(R.id.galtalorDocumentCaptureCameraView).takePicture()

            findViewById<View>(R.id.manualCaptureFallbackView)
                .findViewById<ImageView>(R.id.galtalorObturadorButton).isClickable = false
            findViewById<View>(R.id.manualCaptureFallbackView).findViewById<TextView>(R.id.galtalorObturadorText).text =
                getString(R.string.takingPictureText)
        }
    }

    /**
     * Back is swallowed whenever the fragment back stack is not empty, such as while the
     * manual-capture tutorial is added. That holds for the toolbar home button too.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) return
        super.onBackPressed()
    }
}
