/*
 * Drives one document upload for the capture screen. start picks the files to send from the
 * session stage and document kind, then hands them to the uploader with itself as the progress
 * listener. The outcome comes back through LiveData: state goes to SENDING on start, then to
 * COMPLETE or ERROR from the uploader's callbacks. progress carries whole percentages, and token
 * holds the id reported on success.
 */
package app.document.capture

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.document.model.DocumentKind
import app.files.impl.DefaultFilesRepository
import app.files.usecase.DocumentUploader
import co.galtalor.toolkit.flow.model.SessionFlow as SessionStage
import co.galtalor.toolkit.model.DocumentType
import co.galtalor.toolkit.model.ProgressListener

class UploadViewModel : ViewModel(), CaptureController, ProgressListener {

    /**
     * Starts at SENDING, so observers see a pending upload even before start is called.
     */
    override val state: MutableLiveData<UploadState> = MutableLiveData(UploadState.SENDING)
    private val progress: MutableLiveData<Int> = MutableLiveData(0)
    private val uploader = DocumentUploader(DefaultFilesRepository.instance)

    /**
     * Stays null until onSuccess runs, and is read through token.
     */
    private var resultId: String? = null

    override fun start(stage: SessionStage?, docKind: DocumentKind?) {
        startUpload(stage, docKind)
    }

    override val token: String? get() = resultId

    /**
     * Returns the upload progress percentage; callers observing this get values
     * from 0 upward as the upload advances.
     */
    override val uploadProgress: MutableLiveData<Int> get() = progress

    override fun onFailure(errorMessage: String?) {
        state.postValue(UploadState.ERROR)
    }

    override fun onSuccess(resultId: String?) {
        // The id is stored before COMPLETE is posted, so an observer reacting to COMPLETE can
        // already read it through token.
        this.resultId = resultId
        state.postValue(UploadState.COMPLETE)
    }

    override fun onProgress(progress: Float) {
        // Scales by 100 and truncates toward zero, so 0.537 becomes 53.
        this.progress.postValue((progress * 100).toInt())
    }

    private fun startUpload(stage: SessionStage?, docKind: DocumentKind?) {
        // This is set with value rather than postValue, so start has to be called on the main
        // thread, as LiveData requires.
        state.value = UploadState.SENDING
        val docList = buildDocumentList(stage, docKind)
        uploader.upload(docList, this)
    }

    /**
     * Document entries are added first, then the two liveness frames. COMPLETE with RG gives
     * RG_FRONT, RG_BACK, LIVENESS_FRAME_SERIOUS, LIVENESS_FRAME_SMILE. DOC with a null kind, or
     * any stage other than COMPLETE, DOC or LIVENESS, gives an empty list.
     */
    fun buildDocumentList(stage: SessionStage?, docKind: DocumentKind?): List<DocumentType> {
        val docList: MutableList<DocumentType> = ArrayList()

        if (stage == SessionStage.COMPLETE || stage == SessionStage.DOC) {
            if (docKind != null) {
                when (docKind) {
                    DocumentKind.CNH -> docList.add(DocumentType.CNH)
                    DocumentKind.GENERIC -> docList.add(DocumentType.GENERIC)
                    DocumentKind.GENERIC_FRONT_BACK -> {
                        docList.add(DocumentType.GENERIC_FRONT)
                        docList.add(DocumentType.GENERIC_BACK)
                    }
                    DocumentKind.TYPIFIED -> docList.add(DocumentType.TYPIFIED)
                    DocumentKind.RG -> {
                        docList.add(DocumentType.RG_FRONT)
                        docList.add(DocumentType.RG_BACK)
                    }
                    DocumentKind.PROOF_OF_ADDRESS -> docList.add(DocumentType.PROOF_OF_ADDRESS)
                    DocumentKind.PROOF_OF_ADDRESS_FRONT_BACK -> {
                        docList.add(DocumentType.PROOF_OF_ADDRESS_BACK)
                        docList.add(DocumentType.PROOF_OF_ADDRESS_FRONT)
                    }
                    DocumentKind.TYPIFIED_FRONT_BACK -> {
                        docList.add(DocumentType.TYPIFIED_BACK)
                        docList.add(DocumentType.TYPIFIED_FRONT)
                    }
                    else -> {}
                }
            }
        }

        if (stage == SessionStage.COMPLETE || stage == SessionStage.LIVENESS) {
            docList.add(DocumentType.LIVENESS_FRAME_SERIOUS)
            docList.add(DocumentType.LIVENESS_FRAME_SMILE)
        }

        return docList
    }

}
