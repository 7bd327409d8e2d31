package data.local

import app.document.model.DocumentUpload
import co.galtalor.toolkit.model.ProgressListener as UploadListener

/**
 * One call sends every document in a single request and reports results through the listener.
 */
interface UploadDataSource {
    /**
     * Realiza o upload da lista de documentos.
     */
    fun upload(files: List<DocumentUpload>, progressListener: UploadListener)
}
