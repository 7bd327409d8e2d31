/*
 * Uploads stored documents of the given types through the repository and forwards the listener
 * that receives progress.
 */
package app.files.usecase

import app.files.api.FilesRepository
import co.galtalor.toolkit.model.DocumentType
import co.galtalor.toolkit.model.ProgressListener

class DocumentUploader(private val filesRepository: FilesRepository) {
    fun upload(docTypes: List<DocumentType>, progressListener: ProgressListener) {
        filesRepository.sendDocuments(progressListener, docTypes)
    }
}
