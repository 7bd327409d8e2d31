/*
 * Opens the screens of the document flow from a host Activity. Each screen is started with a fixed
 * request code, so the host can tell results apart: 145 for the selector, 140 for the side
 * selector, 120 for sending data. routeDocumentType picks among three paths: some kinds go
 * straight to capture, CHOOSE opens the selector, and the rest first need a side choice.
 */
package app.document.navigation

import android.app.Activity
import android.content.Intent
import app.capture.launch.DocumentCaptureLauncher
import app.document.model.DocumentKind
import app.document.model.DocumentRequest
import app.launcher.IdentityFlowLauncher
import co.galtalor.sdk.presentation.flow.views.DocumentSelectorActivity
import co.galtalor.sdk.presentation.flow.views.DocumentSideSelectorActivity
import co.galtalor.sdk.presentation.flow.views.SendDataActivity
import co.galtalor.toolkit.model.DocumentType
import co.galtalor.toolkit.flow.model.SessionFlow

class DocumentNavigator(private val context: Activity) {
    fun openDocumentSelector() {
        context.startActivityForResult(
            Intent(context, DocumentSelectorActivity::class.java),
            145
        )
    }

    /**
     * CNH, TYPIFIED, PROOF_OF_ADDRESS and GENERIC go straight to capture. Every other kind, RG and
     * the front-back kinds included, opens the side selector. A null kind also lands there and
     * throws at the !! in openSideSelector.
     */
    fun routeDocumentType(documentKind: DocumentKind?) {
        when (documentKind) {
            DocumentKind.CNH -> openDocumentCapture(DocumentRequest(DocumentType.CNH))
            DocumentKind.TYPIFIED -> openDocumentCapture(DocumentRequest(DocumentType.TYPIFIED))
            DocumentKind.PROOF_OF_ADDRESS -> openDocumentCapture(DocumentRequest(DocumentType.PROOF_OF_ADDRESS))
            DocumentKind.CHOOSE -> openDocumentSelector()
            DocumentKind.GENERIC -> openDocumentCapture(DocumentRequest(DocumentType.GENERIC))
            else -> openSideSelector(documentKind)
        }
    }

    fun requestCameraPermission() {
        IdentityFlowLauncher.start(context, 5)
    }

    fun openSendData(sessionStage: SessionFlow?, type: DocumentKind?) {
        context.startActivityForResult(
            SendDataActivity.newIntent(context, sessionStage, type),
            120
        )
    }

    /**
     * documentKind must not be null; the !! throws NullPointerException otherwise.
     */
    fun openSideSelector(documentKind: DocumentKind?) {
        context.startActivityForResult(
            DocumentSideSelectorActivity.LAUNCHER.createIntent(documentKind!!, context),
            140
        )
    }

    fun openDocumentCapture(request: DocumentRequest) {
        DocumentCaptureLauncher.startCapture(context, request)
    }
}
