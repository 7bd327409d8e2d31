/*
 * Launches the identity capture flow from an activity, either straight into liveness capture or
 * through a tutorial screen that carries the liveness intent. The outcome returns to the caller's
 * onActivityResult under callbackId.
 */
package app.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import co.galtalor.sdk.presentation.liveness.camera.views.LivenessActivity
import co.galtalor.sdk.presentation.tutorial.TutorialActivity
import co.galtalor.toolkit.model.DocumentType
import app.core.FeatureToggles

object IdentityFlowLauncher {

    fun start(origin: Activity, callbackId: Int) {
        origin.startActivityForResult(buildIntent(origin), callbackId)
    }

    private fun buildIntent(context: Context): Intent {
        val livenessCaptureIntent = LivenessActivity.createIntent(context)

        // The tutorial intent is always built first; takeIf keeps it only when the toggle is on,
        // otherwise the plain liveness intent is returned.
        return buildTutorialIntent(context, livenessCaptureIntent).takeIf { isTutorialEnabled() }
                ?: livenessCaptureIntent
    }

    private fun buildTutorialIntent(context: Context, livenessCaptureIntent: Intent): Intent {
        return Intent(context, TutorialActivity::class.java)
                .apply {
                    putExtra("capture_intent", livenessCaptureIntent)
                    putExtra("document_type", DocumentType.LIVENESS_FRAME_SERIOUS)
                    putExtra("requestCode", 5)
                }
    }

    private fun isTutorialEnabled() = FeatureToggles.isEnabled()
}
