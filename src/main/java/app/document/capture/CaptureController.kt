package app.document.capture

import androidx.lifecycle.MutableLiveData
import app.document.model.DocumentKind
import co.galtalor.toolkit.flow.model.SessionFlow

/**
 * The title and state are for the upload screen, and errorCode carries failure codes.
 */
interface CaptureController {
    val title: String?
    val state: MutableLiveData<UploadState>
    fun start(flow: SessionFlow?, documentKind: DocumentKind?)
    val errorCode: MutableLiveData<Int>
}
