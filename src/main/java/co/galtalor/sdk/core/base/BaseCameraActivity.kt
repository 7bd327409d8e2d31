/*
 * Base activity that checks the camera permission, reports a screen view on each resume, and tags
 * every startActivityForResult intent with its request code.
 */
package co.galtalor.sdk.core.base

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.metrics.MetricsTracker

open class BaseCameraActivity : AppCompatActivity() {

    open fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    override fun onResume() {
        super.onResume()
        // Uses the runtime class name, so each subclass reports its own screen.
        MetricsTracker.trackScreenView(javaClass.simpleName)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // The launched activity can read the code from the "requestCode" extra.
        intent.putExtra("requestCode", requestCode)
        super.startActivityForResult(intent, requestCode)
    }
}
