package app.document.capture

import androidx.lifecycle.MutableLiveData
import app.document.model.DocumentKind
import co.galtalor.toolkit.flow.model.SessionFlow

/**
 * The token and state are for the upload screen, and uploadProgress carries the upload percentage.
 */
interface CaptureController {
    val token: String?
    val state: MutableLiveData<UploadState>
    fun start(flow: SessionFlow?, documentKind: DocumentKind?)
    val uploadProgress: MutableLiveData<Int>
}
