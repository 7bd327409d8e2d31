/*
 * Saves a bitmap to a path through the repository and suspends until the repository's save
 * returns.
 */
package app.files.usecase

import android.graphics.Bitmap
import app.files.api.FilesRepository

class ImageSaver(private val filesRepository: FilesRepository) {
    suspend fun saveImage(bitmap: Bitmap, filePath: String) {
        filesRepository.saveBitmap(bitmap, filePath)
    }
}
