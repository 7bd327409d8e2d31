/*
 * Starts document capture for a result, going through a tutorial screen first for some document
 * types. buildIntent sets the request's file path before it builds either intent, because the
 * capture intent reads that path. startCapture then launches whichever intent buildIntent chose,
 * with request code 3.
 */
package app.capture.launch

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.core.image.DeviceCapabilityChecker
import app.document.model.DocumentRequest
import app.files.impl.DefaultFilesRepository
import app.files.usecase.DocumentFileProvider
import co.galtalor.sdk.presentation.document.camera.views.DocumentCaptureActivity
import co.galtalor.sdk.presentation.tutorial.TutorialActivity
import co.galtalor.toolkit.model.DocumentType

object DocumentCaptureLauncher {

    private fun buildIntent(context: Context, document: DocumentRequest): Intent {
        val intent = Intent(context, TutorialActivity::class.java)

        document.filePath = DocumentFileProvider(DefaultFilesRepository).getFile(document.docType).absolutePath
        intent.putExtra("capture_intent", buildCaptureIntent(document, context))
        intent.putExtra("document_type", document.docType)
        intent.putExtra("requestCode", 3)

        // The tutorial intent carries the capture intent as an extra. A document that needs no
        // tutorial gets the capture intent directly.
        return if(!needsTutorial(context, document.docType)) {
            buildCaptureIntent(document, context)
        } else {
            intent
        }
    }
    private fun buildCaptureIntent(document: DocumentRequest, context: Context): Intent {
        return DocumentCaptureActivity.createIntent(document.filePath, document.docType, context)
    }

    /**
     * True only for CNH, RG_BACK or RG_FRONT, and only when the capability checker reports the
     * device as supported.
     */
    private fun needsTutorial(context: Context, docType: DocumentType): Boolean {
        return (DeviceCapabilityChecker.isDeviceSupported(context) && arrayOf(DocumentType.CNH, DocumentType.RG_BACK, DocumentType.RG_FRONT).contains(docType))
    }

    fun startCapture(origin: Activity, document: DocumentRequest) {
        origin.startActivityForResult(buildIntent(origin, document), 3)
    }
}
