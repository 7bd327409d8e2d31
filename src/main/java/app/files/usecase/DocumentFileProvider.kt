package app.files.usecase

import app.files.api.FilesRepository
import co.galtalor.toolkit.model.DocumentType
import java.io.File
import java.util.Queue

/**
 * Hands out the files that captured documents are written to.
 */
class DocumentFileProvider(private val filesRepository: FilesRepository) {
    fun getFile(docType: DocumentType): File {
        return filesRepository.getFile(docType)
    }

    /**
     * @return [Queue] of [File].
     * pass poll to get next one
     */
    fun getFileQueue(docType: DocumentType, count: Int): Queue<File> {
        return filesRepository.getFileQueue(docType, count)
    }
}
