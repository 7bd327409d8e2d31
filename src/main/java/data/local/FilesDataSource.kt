/*
 * Contract for storing page images on the device: files are named per document type and page,
 * decoded into bitmaps, saved, and listed back by type.
 */
package data.local

import android.graphics.Bitmap
import co.galtalor.toolkit.model.DocumentType
import java.io.File
import java.util.Queue

interface FilesDataSource {
    fun loadBitmap(filePath: String): Bitmap

    fun createFiles(docType: DocumentType, pages: Int): Queue<File>

    fun getFile(name: String): File

    suspend fun save(data: Bitmap, path: String): Boolean

    fun listFiles(docType: DocumentType): Queue<File>
}
