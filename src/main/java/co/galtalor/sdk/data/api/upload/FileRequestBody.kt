/*
 * Streams a file as an OkHttp request body in 2048-byte chunks, calling the listener once per
 * chunk while copying to the sink. The length comes from the file on disk, and the content type is
 * always image/jpeg whatever the file holds.
 */
package co.galtalor.sdk.data.api.upload

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.FileInputStream

internal class FileRequestBody(
    private val file: File,
    private val listener: ProgressListener
) : RequestBody() {

    interface ProgressListener {
        fun onProgress(progress: Int)
    }

    /**
     * The length is read separately from writeTo, so the file must not change between the two
     * calls or the declared length and the sent bytes differ.
     */
    override fun contentLength(): Long = file.length()

    override fun contentType(): MediaType? {
        return "image/jpeg".toMediaTypeOrNull()
    }

    override fun writeTo(sink: BufferedSink) {
        val bufferSize = 2048
        val buffer = ByteArray(bufferSize)
        val inputStream = FileInputStream(file)
        var uploaded: Long = 0
        inputStream.use { inputStream ->
            var read = inputStream.read(buffer)
            while (read != -1) {
                // Reports the size of the chunk just read, not a running total
                listener.onProgress(read)
                uploaded = read.toLong()
                sink.write(buffer, 0, read)
                read = inputStream.read(buffer)
            }
        }
    }
}
