/*
 * Abstract camera screen base that requests the camera permission, closes itself when the
 * permission is refused or when a child activity returns success, and shows alerts.
 * instanceStateSaved is set true in onSaveInstanceState and cleared in onPostResume and
 * onRestoreInstanceState, and showAlert does nothing while it is true. Subclasses call readDocType
 * to load docType from the launching intent before using it.
 */
package co.galtalor.sdk.core.base

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import co.galtalor.toolkit.ToolkitStrings
import co.galtalor.toolkit.model.DocumentType

abstract class BaseDocumentCaptureActivity : BaseCameraActivity() {

    private var instanceStateSaved: Boolean = false

    /**
     * Null until readDocType runs; only this class can assign it.
     */
    protected var docType: DocumentType? = null
        private set

    /**
     * Asks only when not yet granted; the answer arrives in onRequestPermissionsResult with
     * request code 0.
     */
    fun requestCameraPermissionIfNeeded() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission()
        }
    }

    /**
     * Open so subclasses can supply another builder; showAlert builds every dialog through it.
     */
    protected open fun createAlertBuilder(): AlertDialog.Builder = AlertDialog.Builder(this)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A child started with code 1001 that returns RESULT_OK passes success up and closes this
        // screen too.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        instanceStateSaved = false
    }

    /**
     * Closes the screen with a message when the requested permission
     * was not granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray
    ) {
        // Request codes 0 (used by requestCameraPermission) and 1 are handled here.
        if (requestCode == 0 || requestCode == 1) {
            val accepted = permissions.size or grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
            if (!accepted) {
                Toast.makeText(this, getString(ToolkitStrings.camera_permission_denied), Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        instanceStateSaved = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        instanceStateSaved = true
    }

    protected open fun readDocType() {
        // The "document_type" extra must be present and be a DocumentType, because the non-null
        // cast throws otherwise.
        docType = intent?.getSerializableExtra("document_type") as DocumentType
    }

    protected fun setFullScreenKeepScreenOn() {
        // Hides the status bar; the mask limits the change to FLAG_FULLSCREEN.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    protected open fun showAlert(title: Int, message: Int, positiveButton: Int, listener: DialogInterface.OnClickListener) {
        // Skipped silently after the state is saved, so a call may show nothing.
        if (!instanceStateSaved) {
            val builder = createAlertBuilder()
            builder.setMessage(message)
            builder.setTitle(title)
            builder.setPositiveButton(positiveButton, listener)
            builder.create().show()
        }
    }

    fun requestCameraPermission() {
        // Request code 0 is one of the two codes onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.CAMERA), 0)
    }
}
