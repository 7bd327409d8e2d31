/*
 * Stores liveness selfie frames at file paths reserved when the store is built: eight for the
 * serious pose and two for the smile pose. Each frame is rotated and mirrored before the injected
 * repository writes it.
 */
package app.files.usecase

import android.graphics.Bitmap
import android.graphics.Matrix
import app.files.api.FilesRepository
import app.files.impl.DefaultFilesRepository
import app.core.image.ImageProcessor
import co.galtalor.toolkit.model.DocumentType
import java.io.File
import java.util.Queue

class LivenessFrameStore(private val filesRepository: FilesRepository) {

    private val seriousFramePaths: Array<String?>
    private val smileFramePaths: Array<String?>

    init {
        // Frame paths always come from the shared repository, not from the one passed in.
        val fileProvider =  DocumentFileProvider(DefaultFilesRepository)

        val seriousQueue = fileProvider.getFileQueue(DocumentType.LIVENESS_FRAME_SERIOUS, 8)
        val smileQueue = fileProvider.getFileQueue(DocumentType.LIVENESS_FRAME_SMILE, 2)

        seriousFramePaths = seriousQueue.toPathArray()
        smileFramePaths = smileQueue.toPathArray()
    }

    /**
     * Drains the queue into an array. The size is read before polling, so a queue of 8 fills slots
     * 0 to 7 and is empty afterwards.
     */
    private fun Queue<File>.toPathArray(): Array<String?> {
        val array = arrayOfNulls<String>(size)
        var index = 0
        while (isNotEmpty()) {
            val file: File = poll()
            array[index] = file.absolutePath
            index++
        }
        return array
    }

    /**
     * index must be 0 to 7 when serious and 0 to 1 otherwise, or the array access throws.
     */
    suspend fun saveLivenessFrame(bitmap: Bitmap, serious: Boolean, index: Int) {
        val filePath = if (serious) seriousFramePaths[index]!! else smileFramePaths[index]!!
        val matrix = Matrix().apply {
            postRotate(270f)
            postScale(-1f, 1f)
        }
        val rotatedBitmap = ImageProcessor.transformBitmap(bitmap, matrix)
        filesRepository.saveBitmap(rotatedBitmap, filePath)
    }
}
