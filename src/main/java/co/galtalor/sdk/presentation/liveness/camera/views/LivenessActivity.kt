/*
 * Drives the liveness capture screen. Camera frames are converted to JPEG bytes and passed to
 * LivenessCameraViewModel. The view model's state and progress LiveData switch the screen through
 * the preparing, searching, hold-steady, neutral capture, challenge capture and success phases. On
 * success it opens LivenessPreviewActivity for a result, and a RESULT_OK answer makes this
 * activity return RESULT_OK and finish. The view model is built and observed in onCreate, started
 * in onResume and stopped in onPause and onDestroy, while frame processing begins in onPostResume
 * once camera permission is held.
 */
package co.galtalor.sdk.presentation.liveness.camera.views

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted

import co.galtalor.sdk.core.base.BaseCameraActivity
import co.galtalor.sdk.presentation.liveness.preview.view.LivenessPreviewActivity
import co.galtalor.toolkit.R

import com.otaliastudios.cameraview.CameraView

import app.metrics.MetricsTracker
import app.liveness.camera.LivenessCameraState
import app.liveness.camera.LivenessCameraViewModel
import app.core.image.YuvConverter
import app.sdk.core.util.camera.TimeoutSettings
import app.core.drawable.getCompatDrawable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LivenessActivity : BaseCameraActivity() {

    private var captureProgress: ProgressBar? = null

    private var searchSpinner: ProgressBar? = null

    private var faceIcon: ImageView? = null

    private var messageView: TextView? = null

    private var challengeText: TextView? = null

    private var challengeIcon: ImageView? = null

    /**
     * Overwritten with the JPEG bytes of each processed camera frame before they are handed to the
     * detector.
     */
    private var lastFrameBytes: ByteArray? = null

    /**
     * Created in onCreate; every use goes through a safe call, so lifecycle callbacks that run
     * while it is null do nothing.
     */
    private var detector: LivenessCameraViewModel? = null

    /**
     * One lazily created instance is reused; showPreparingDialog and hidePreparingDialog check
     * isAdded so it is neither added twice nor dismissed when absent.
     */
    private val preparingDialog by lazy { LivenessPreparingDialog() }

    private fun showPreparingDialog() {
        // showNow commits synchronously, so isAdded is already true if another PREPARING state
        // arrives right after.
        if (!preparingDialog.isAdded) {
            preparingDialog.showNow(supportFragmentManager, "ambientPreparingDialog")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.liveness_activity)

        captureProgress = findViewById(R.id.capture_progress)
        searchSpinner = findViewById(R.id.spinner)
        faceIcon = findViewById(R.id.facePositionIcon)
        messageView = findViewById(R.id.message)
        challengeText = findViewById(R.id.armsAcrossChestMessage)
        challengeIcon = findViewById(R.id.armsAcrossChestIcon)

        setupToolbar()

        // The view model is constructed directly with the sensor service, so each onCreate makes a
        // new instance.
        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        detector = LivenessCameraViewModel(sensorManager)
        detector?.setStrictTimeout(TimeoutSettings.strictTimeout(this))
        // applyState handles every phase change; LiveData delivers updates to this observer only
        // while the activity is at least started.
        detector?.state?.observe(this, Observer<LivenessCameraState> { state ->
            applyState(state)
        })

        detector?.progress?.observe(this, Observer { progress ->
            updateProgress(progress)
        })

        MetricsTracker.trackFlow("Start", "Liveness")
        // The view model is reset and its timestamp restarted at creation; detection itself starts
        // in onResume.
        detector?.reset()
        launchAccessibilityJob()
        detector?.resetTimestamp()
    }

    private fun updateProgress(progress: Int) {
        // The animated setProgress overload exists only from API 24, so older devices set the
        // value without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            captureProgress?.setProgress(progress, true)
        } else {
            captureProgress?.progress = progress
        }

        // The bar turns green when progress reaches 8 and blue again at 0; any other value keeps
        // whichever drawable was set last.
        if (progress == 8) {
            captureProgress?.progressDrawable = ContextCompat.getDrawable(this, R.drawable.green_progress_bar)
        } else if (progress == 0) {
            captureProgress?.progressDrawable = ContextCompat.getDrawable(this, R.drawable.blue_progress_bar)
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        // Runs after every resume, so frame processing is registered again each time the activity
        // returns to the foreground.
        if (hasCameraPermission()) {
            startFrameProcessing()
        } else {
            // Without permission the system dialog is shown, and its answer arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
        }
    }

    private fun applyState(cameraState: LivenessCameraState) {
        val context = this@LivenessActivity
        // Several phases change only some views and rely on the previous phase for the rest;
        // HOLD_STEADY, for example, hides the spinner and swaps the text but leaves the face icon
        // and message as SEARCHING set them.
        when (cameraState.state) {
            LivenessCameraState.CameraPhase.PREPARING -> {
                showPreparingDialog()
                // INVISIBLE rather than GONE keeps each view's layout space reserved during
                // preparation.
                searchSpinner?.visibility   = View.INVISIBLE
                captureProgress?.visibility = View.INVISIBLE
                challengeText?.visibility   = View.INVISIBLE
                challengeIcon?.visibility   = View.INVISIBLE
                faceIcon?.visibility        = View.INVISIBLE
                messageView?.visibility     = View.INVISIBLE
                messageView?.setTextColor(ContextCompat.getColor(context, R.color.default_color))
            }
            LivenessCameraState.CameraPhase.SEARCHING -> {
                hidePreparingDialog()
                searchSpinner?.visibility   = View.VISIBLE
                captureProgress?.visibility = View.GONE
                challengeText?.visibility   = View.GONE
                challengeIcon?.visibility   = View.GONE
                // The message text comes from the state's errorType through getErrorMessage.
                faceIcon?.setImageDrawable(context.getCompatDrawable(R.drawable.selfie_outline))
                messageView?.text = getErrorMessage(cameraState)
                faceIcon?.visibility    = View.VISIBLE
                messageView?.visibility = View.VISIBLE
                messageView?.setTextColor(ContextCompat.getColor(context, R.color.default_color))
            }
            LivenessCameraState.CameraPhase.HOLD_STEADY -> {
                searchSpinner?.visibility = View.GONE
                messageView?.text = getString(R.string.liveness_message_hold_steady)
            }
            LivenessCameraState.CameraPhase.NEUTRAL_CAPTURE -> {
                captureProgress?.visibility = View.VISIBLE
                faceIcon?.setImageDrawable(context.getCompatDrawable(R.drawable.ic_liveness_neutral))
                messageView?.text = getString(R.string.liveness_message_face_capture)
            }
            LivenessCameraState.CameraPhase.CHALLENGE_CAPTURE -> {
                challengeText?.visibility = View.VISIBLE
                challengeIcon?.visibility = View.VISIBLE
                faceIcon?.setImageDrawable(context.getCompatDrawable(R.drawable.ic_arms_across_chest))
                messageView?.text = getString(R.string.liveness_message_challenge_capture)
                messageView?.announceForAccessibility(messageView?.text)
                messageView?.setTextColor(ContextCompat.getColor(context, R.color.yellow_face_guide))
            }
            LivenessCameraState.CameraPhase.SUCCESS -> {
                messageView?.announceForAccessibility(getString(R.string.accessibility_liveness_capture_success_message))
                runOnUiThread {
                    // The timeout flag is read once and passed into the preview intent; request
                    // code 1003 is the one onActivityResult checks.
                    val timedOut = detector?.isTimeoutReached()!!
                    startActivityForResult(
                        LivenessPreviewActivity.createIntent(this@LivenessActivity, timedOut),
                        1003
                    )
                }
            }
        }
    }

    private fun hidePreparingDialog() {
        if (preparingDialog.isAdded) {
            preparingDialog.dismissAllowingStateLoss()
        }
    }

    /**
     * Maps the view model's error string to a user message; any value not listed falls back to the
     * generic face-area text.
     */
    private fun getErrorMessage(cameraState: LivenessCameraState) = when(cameraState.errorType) {
        "TILTED_FACE_ERROR" -> getString(R.string.liveness_message_tilted_face)
        "TOO_FAR_ERROR" -> getString(R.string.galtalor_sdk_liveness_too_far)
        "POSITION_ERROR" -> getString(R.string.liveness_message_position_face)
        "TOO_CLOSE_ERROR" -> getString(R.string.galtalor_sdk_liveness_too_close)
        else -> getString(R.string.txt_face_area)
    }

    // Repeats the current message for accessibility services every three seconds while started.
    private fun launchAccessibilityJob() {
        lifecycleScope.launch {
            withContext(Dispatchers.Main){
                whenStarted {
                    // Returns at once if the scope is already cancelled; otherwise the first
                    // announcement waits three seconds.
                    if (!lifecycleScope.isActive) return@whenStarted

                    delay(3000L)

                    while(true) {
                        messageView?.announceForAccessibility(messageView?.text)
                        // The loop ends only on cancellation of lifecycleScope; whenStarted
                        // suspends it while the activity is below STARTED, and delay throws once
                        // the scope is cancelled.
                        if (!lifecycleScope.isActive) break
                        delay(3000L)
                    }
                }
            }

        }
    }

    @SuppressLint("CheckResult")
    private fun startFrameProcessing() {
        val cameraView = findViewById<CameraView>(R.id.camera)
        // Binding CameraView to this lifecycle lets the library open and close the camera along
        // with the activity.
        cameraView?.setLifecycleOwner(this)
        // Clearing first keeps a repeated onPostResume from stacking a second processor on the
        // same view.
        cameraView?.clearFrameProcessors()
        findViewById<CameraView>(R.id.camera)?.addFrameProcessor { frame ->
            if (frame.dataClass == ByteArray::class.java) {
                val data = frame.getData<ByteArray>()
                // Each frame is converted at its own width and height, so a change in preview size
                // needs no extra handling here.
                lastFrameBytes = YuvConverter(this).toJpegBytes(data, frame.size.width, frame.size.height)
                detector?.setFrame(lastFrameBytes!!)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful preview result closes this screen with RESULT_OK; any other result
        // leaves the capture screen open.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Together with start in onResume, this keeps the detector running only while the activity
        // is resumed; onDestroy stops it once more.
        detector?.stop()
    }

    override fun onResume() {
        super.onResume()
        detector?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        detector?.stop()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * Every item reports as handled; the home arrow enabled in setupToolbar leads to back
     * navigation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when(requestCode) {
            0 -> {
                // Frame processing starts only when the first grant result is PERMISSION_GRANTED;
                // an empty result array does nothing.
                if (grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {

                    startFrameProcessing()
                }
                return
            }
        }
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, LivenessActivity::class.java)
    }
}
