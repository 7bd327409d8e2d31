/*
 * Declares storage operations for captured documents: loading and saving bitmaps by path, looking
 * up one file or a queue of files per document type, and sending stored documents while reporting
 * progress.
 */
package app.files.api

import android.graphics.Bitmap
import co.galtalor.toolkit.model.DocumentType
import co.galtalor.toolkit.model.ProgressListener
import java.io.File
import java.util.Queue

interface FilesRepository {

    fun loadBitmap(filePath: String): Bitmap
    fun sendDocuments(progressListener: ProgressListener, docs: List<DocumentType>?)
    fun getFileQueue(docType: DocumentType, count: Int): Queue<File>
    fun getFile(docType: DocumentType): File

    suspend fun saveBitmap(bitmap: Bitmap, filePath: String)
}
