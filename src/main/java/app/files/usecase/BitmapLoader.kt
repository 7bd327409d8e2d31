/*
 * Loads a bitmap from a file path by delegating to the repository it is given.
 */
package app.files.usecase

import android.graphics.Bitmap
import app.files.api.FilesRepository

class BitmapLoader(private val filesRepository: FilesRepository) {
    fun loadBitmap(filepath: String): Bitmap {
        return filesRepository.loadBitmap(filepath)
    }
}
