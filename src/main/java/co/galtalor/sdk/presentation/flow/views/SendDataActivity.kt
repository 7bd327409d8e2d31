/*
 * Shows the progress of a document upload and hands the resulting token back to the calling
 * screen. newIntent packs a session stage and a document kind into extras, and onCreate reads them
 * back, gets the upload view model, observes its state and progress streams, then starts the
 * upload. Each state change goes through handleState to one of three screen updates. An error
 * reveals a retry button that restarts the upload with the same arguments. Completion shows a
 * check mark and, after a delay, finishes with the controller's token.
 */
package co.galtalor.sdk.presentation.flow.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProvider

import app.metrics.MetricsTracker
import co.galtalor.sdk.core.base.BaseCameraActivity
import app.document.model.DocumentKind
import app.document.capture.CaptureController
import app.document.capture.UploadState
import app.document.capture.UploadViewModel
import co.galtalor.toolkit.R
import co.galtalor.toolkit.flow.model.SessionFlow as SessionStage

class SendDataActivity: BaseCameraActivity() {

    private var controller: CaptureController? = null

    companion object {

        /**
         * The extra keys here must match the ones onCreate checks, or the upload starts with null
         * arguments.
         */
        fun newIntent(context: Context, sessionStage: SessionStage?, documentKind: DocumentKind?): Intent {
            val callingIntent = Intent(context, SendDataActivity::class.java)
            callingIntent.putExtra("send_flow", sessionStage)
            callingIntent.putExtra("send_doc_type", documentKind)
            return callingIntent
        }
    }

    /**
     * Returns RESULT_OK with the token under "galtalor_token"; a null token is still sent with
     * RESULT_OK.
     */
    private fun finishWithToken(token: String?) {

        MetricsTracker.trackFlow("Completed", "Steps")
        val intent = Intent()
        intent.putExtra("galtalor_token", token)
        setResult(RESULT_OK, intent)
        finish()
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.send_data)

        setSupportActionBar(findViewById(R.id.toolbar))

        if (supportActionBar != null) {
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }

        // ViewModelProvider scoped to this activity returns the same instance across configuration
        // changes, so upload state is kept when the activity is recreated.
        controller = ViewModelProvider(this).get(UploadViewModel::class.java)

        // Both observers are tied to this activity's lifecycle, so the UI callbacks run only while
        // it is active.
        controller?.state?.observe(this, { s -> handleState(s) })
        // The uploadProgress stream carries the upload percentage, which updateProgress writes into the
        // same label that showError uses.
        controller?.uploadProgress?.observe(this, { p -> updateProgress(p) })

        // Each extra is cast only when its key is present; otherwise null is passed on to start.
        var sessionStage: SessionStage? = null
        if (intent != null && intent.extras != null && intent.extras!!.containsKey("send_flow")) {
            sessionStage = intent.getSerializableExtra("send_flow") as SessionStage
        }

        var documentKind: DocumentKind? = null
        if (intent != null && intent.extras != null && intent.extras!!.containsKey("send_doc_type")) {
            documentKind = intent.getSerializableExtra("send_doc_type") as DocumentKind
        }



        // The button hides itself before retrying, and showError makes it visible again if the
        // retry also fails; the stage and kind come from the locals read above.
        findViewById<Button>(R.id.upload_error_action_button)?.setOnClickListener {
            findViewById<Button>(R.id.upload_error_action_button)?.visibility = View.GONE
            MetricsTracker.trackAction("ResendPhotos")
            controller?.start(sessionStage, documentKind)
        }

        controller?.start(sessionStage, documentKind)
    }

    private fun handleState(s: UploadState) {

        // Each upload state maps to one screen update; for example, SENDING only makes the
        // progress bar visible.
        when (s) {
            UploadState.SENDING -> showSending()
            UploadState.COMPLETE -> showSuccessAndClose()
            UploadState.ERROR -> showError()
        }
    }

    private fun showError() {
        // The progress label doubles as the error message label
        findViewById<TextView>(R.id.upload_label_progress)?.text = getString(R.string.sdkGaltalorDataUploadErrorTitle)
        findViewById<TextView>(R.id.upload_label_progress)?.announceForAccessibility(
            findViewById<TextView>(R.id.upload_label_progress)?.text
        )
        findViewById<Button>(R.id.upload_error_action_button)?.visibility = View.VISIBLE
    }

    private fun showSending() {

        findViewById<ProgressBar>(R.id.upload_progress_bar)?.visibility = View.VISIBLE
    }

    private fun showSuccessAndClose() {
        // INVISIBLE rather than GONE keeps the bar's layout space, so the surrounding views do not
        // shift when it disappears.
        findViewById<ProgressBar>(R.id.upload_progress_bar)?.visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.upload_progress_bar)?.announceForAccessibility(
            getString(R.string.sdkDocumentUploadSuccess)
        )
        findViewById<ImageView>(R.id.upload_success_feedback)?.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_baseline_check_24))
        // The check image set just above stays on screen for 1.5 seconds before finishing.
        Handler(Looper.getMainLooper()).postDelayed({
            // The token is read when the delay fires, not when success is first shown.
            finishWithToken(controller?.token)
        }, 1500)
    }

    private fun updateProgress(p: Int) {
        // A value of 42 shows "42%", and after a retry this replaces the error text in the shared
        // label.
        findViewById<TextView>(R.id.upload_label_progress)?.text = "${p}%"

        // The animated setProgress(int, boolean) overload exists only from API 24 (N), so older
        // versions set the value without animation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            findViewById<ProgressBar>(R.id.upload_progress_bar)?.setProgress(p, true)
        } else {
            findViewById<ProgressBar>(R.id.upload_progress_bar)?.progress = p
        }
    }
}
